/*
 * Plain holder for a year and term pair with its sort order and selection flag; unlike the list
 * items it has no viewType.
 */
package com.elvinex.attendance.ucheckplusprof_gangdong_native.VO;

/**
 * 년도 / 학기 정보
 */
public class YearTermItem {

    public int year; // 년도
    public int term; // 학기
    public int sortOrder; // 정렬 순서
    public String selected; // 선택 여부
}
