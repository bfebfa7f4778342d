/*
 * Booking payload pairing room_nums with the room_details_l list of RoomInfor entries.
 */
package com.dravano.lohas.domain;

import java.io.Serializable;
import java.util.ArrayList;

public class OrderPlaceBean implements Serializable {
    public int room_nums;
    public ArrayList<RoomInfor> room_details_l;

    /**
     * Stores the given list reference itself, so later changes to that list show through this
     * bean.
     */
    public OrderPlaceBean(int nums, ArrayList<RoomInfor> infors) {
        room_nums = nums;
        room_details_l = infors;
    }
}
