/*
 * Plain data holder for one notice in a list: number, title, author details, body, creation time
 * as yyyyMMddHHmmss and an attachment flag.
 */
package com.elvinex.attendance.ucheckplusprof_gangdong_native.VO;

/**
 * 공지사항 정보
 */
public class NoticeItem extends RootItem {

    public int checkState; // 체크 여부 (0: 해제)
    public int noticeNo; // 공지 번호
    public String title; // 제목
    public String authorName; // 작성자
    public String contents; // 내용
    public String createDate; // 작성일 (yyyyMMddHHmmss)
    public String authorRole; // 작성자 권한 (ROLE_PROFESSOR 등)
    public String authorUserNo; // 작성자 사용자 번호
    public String attachYn; // 첨부파일 여부 (Y/N)
}
