/*
 * Orders messages newest first: each modified_at is turned into a Date by Utils.valueOfDate and
 * the millisecond values are compared.
 */
package com.cybezo.sort;

import com.cybezo.model.Message;
import com.cybezo.utils.Utils;

import java.util.Comparator;
import java.util.Date;

/**
 * 按日期降序
 */
public class ComparatorMessageByDate implements Comparator<Message> {
    @Override
    public int compare(Message lhs, Message rhs) {
        Date sDate = Utils.valueOfDate(lhs.getModified_at());
        Date rDate=Utils.valueOfDate(rhs.getModified_at());
        long diff = sDate.getTime() - rDate.getTime();
        int type = -1;
        // Example: lhs at 5000 ms and rhs at 3000 ms give diff 2000, so the result is -1 and lhs
        // sorts ahead.
        if (diff > 0) {
            type =-1;
        } else if (diff < 0) {
            type =  1;
        }else if(diff == 0){
            type = 0;
        }
        return  type;
    }
}
