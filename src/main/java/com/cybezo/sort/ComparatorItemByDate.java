/*
 * Orders items folders first, then by modified_at from newest to oldest; two items of the same
 * kind with equal times compare as 0.
 */
package com.cybezo.sort;

import com.cybezo.model.Item;

import java.util.Comparator;

/**
 * 文件夹在前，按日期降序
 */
public class ComparatorItemByDate implements Comparator<Item> {
    @Override
    public int compare(Item lhs, Item rhs) {
        int type=-1;
        long sDate = lhs.getModified_at();
        long rDate=rhs.getModified_at();
        long diff = sDate-rDate;
        // Only the case of lhs a folder and rhs a file skips this block, which keeps -1 so the
        // folder comes first; a file before a folder gets 1.
        if(!lhs.isFolder() || rhs.isFolder()) {
            if(!lhs.isFolder() && rhs.isFolder()){
                type = 1 ;
            }else if (diff > 0) {
                type =-1;
            } else if (diff < 0) {
                type =  1;
            }else if(diff == 0){
                type = (diff < 0) ? 1 : 0;
            }
        }
        return  type;
    }
}
