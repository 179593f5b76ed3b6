package com.elvinex.attendance.ucheckplusprof_gangdong_native.VO;

/**
 * 학생 주차별 출결 결과 정보
 */
public class AttendResultItem extends RootItem {

    public int a; // 체크 여부 (0: 해제)
    public String b; // 출결 상태 코드
    public int c; // 주차
    public String e; // 출석 시간 (yyyyMMddHHmmss)
    public String f; // 중간 확인 시간 (yyyyMMddHHmmss)
    public String g; // 퇴실 시간 (yyyyMMddHHmmss)
    public String i; // 강의 일자 (yyyyMMdd)
    public String j; // 강의 시작 시간 (HHmm)
    public String k; // 강의 종료 시간 (HHmm)
}
