/*
 * Orders stations by station code as plain strings, with "@" sorted ahead of the rest and "#"
 * behind.
 */
package com.cn.obbevel.city;

import com.cn.obbevel.model.Station;

import java.util.Comparator;

public class PinyinComparator implements Comparator<Station> {

    @Override
    public int compare(Station o1, Station o2) {
        // These checks decide before the string compare; e.g. "@" against "B" gives -1, and "#"
        // against "B" gives 1. Equal codes, "@" and "@" or "#" and "#" too, give 0.
        if (o1.getStationCode().equals(o2.getStationCode())) {
            return 0;
        } else if (o1.getStationCode().equals("@")
                || o2.getStationCode().equals("#")) {
            return -1;
        } else if (o1.getStationCode().equals("#")
                || o2.getStationCode().equals("@")) {
            return 1;
        } else {
            return o1.getStationCode().compareTo(o2.getStationCode());
        }
    }
}
