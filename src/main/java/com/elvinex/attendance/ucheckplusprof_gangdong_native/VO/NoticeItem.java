package com.elvinex.attendance.ucheckplusprof_gangdong_native.VO;

/**
 * 공지사항 정보
 */
public class NoticeItem extends RootItem {

    public int a; // 체크 여부 (0: 해제)
    public int b; // 공지 번호
    public String c; // 제목
    public String d; // 작성자
    public String e; // 내용
    public String f; // 작성일 (yyyyMMddHHmmss)
    public String g; // 작성자 권한 (ROLE_PROFESSOR 등)
    public String h; // 작성자 사용자 번호
    public String i; // 첨부파일 여부 (Y/N)
}
