/*
 * Holds a shared static list of year/term items with helpers that pick the current one, find one
 * by year and term, and update selection marks. All methods read and change the same public list,
 * so whatever fills it must do so before these are called.
 */
package unnamed;

import com.elvinex.attendance.ucheckplusprof_gangdong_native.VO.YearTermItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * 년도 / 학기 선택 관리
 */
public class YearTermHolder {

    /**
     * Public and mutable; getCurrentYearTerm may reorder it in place.
     */
    public static ArrayList<YearTermItem> yearTerms = new ArrayList<YearTermItem>();

    public static YearTermItem getCurrentYearTerm() {
        YearTermItem result = new YearTermItem();
        for (int i = 0; i < yearTerms.size(); i++) {
            if (yearTerms.get(i).selected.equalsIgnoreCase("")) {
                result = yearTerms.get(i);
                break;
            }
        }
        // When the result's year and term are both 0 and the list is not empty, the list is sorted
        // by ascending sortOrder and its first item is returned; an empty list yields the fresh
        // item created above.
        if (result.term == 0 && result.year == 0 && yearTerms.size() > 0) {
            // Collections.sort is stable, so items with equal sortOrder keep their order; the sort
            // changes the shared list, so an index taken earlier from indexOfItem may no longer
            // point at the same item.
            Collections.sort(yearTerms, new Comparator() {
                @Override
                public int compare(Object o1, Object o2) {
                    return compareItems((YearTermItem) o1, (YearTermItem) o2);
                }

                public int compareItems(YearTermItem o1, YearTermItem o2) {
                    if (o1.sortOrder < o2.sortOrder) {
                        return -1;
                    } else if (o2.sortOrder < o1.sortOrder) {
                        return 1;
                    } else {
                        return 0;
                    }
                }
            });

            result = yearTerms.get(0);
        }
        return result;
    }

    public static int indexOfItem(YearTermItem item) {
        int index = -1;
        for (int i = 0; i < yearTerms.size(); i++) {
            // Items match on year and term only; -1 means no match.
            if (yearTerms.get(i).year == item.year && yearTerms.get(i).term == item.term) {
                index = i;
                break;
            }
        }
        return index;
    }

    public static void resetSelection(YearTermItem yearTermItem) {
        // A null item leaves every mark unchanged.
        if (yearTermItem != null) {
            for (int i = 0; i < yearTerms.size(); i++) {
                if (yearTerms.get(i).year == yearTermItem.year && yearTerms.get(i).term == yearTermItem.term) {
                    yearTerms.get(i).selected = "";
                } else {
                    yearTerms.get(i).selected = "";
                }
            }
        }
    }
}
