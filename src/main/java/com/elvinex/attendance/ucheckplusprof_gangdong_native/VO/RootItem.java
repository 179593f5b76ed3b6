/*
 * Common base for list items; its only state, viewType, tells row kinds apart.
 */
package com.elvinex.attendance.ucheckplusprof_gangdong_native.VO;

/**
 * 리스트 아이템 공통 부모 (뷰 타입 구분)
 */
public class RootItem {

    public int viewType; // 리스트 뷰 타입 (0: 기본 아이템)
}
