/*
 * Orders AppEntity items with running ones first, then higher useCount first, then lower openType
 * first. For example, of two stopped items with useCount 3 and 5, the one with 5 comes first.
 * Casting fails for objects that are not AppEntity.
 */
package com.garmevel.util;

import com.garmevel.model.AppEntity;

import java.util.Comparator;

public final class ItemOrderComparator implements Comparator{

    @Override
    public int compare(Object o1, Object o2) {
        AppEntity item1 = (AppEntity)o1;
        AppEntity item2 = (AppEntity)o2;

        if(item1.running && !item2.running){
            return -1;
        }else if(!item1.running && item2.running){
            return 1;
        }

        if(item1.useCount > item2.useCount){
            return -1;
        }else if(item1.useCount < item2.useCount){
            return 1;
        } else {
            if(item1.openType > item2.openType){
                return 1;
            }else if(item1.openType < item2.openType){
                return -1;
            }
        }
        return 0;
    }
}
