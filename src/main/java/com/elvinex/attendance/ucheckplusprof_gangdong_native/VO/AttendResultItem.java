/*
 * Plain data holder for one week's attendance result for a student: the state code, three check
 * times as yyyyMMddHHmmss strings, and the lecture's date and hours, all set directly by callers.
 */
package com.elvinex.attendance.ucheckplusprof_gangdong_native.VO;

/**
 * 학생 주차별 출결 결과 정보
 */
public class AttendResultItem extends RootItem {

    public int checkState; // 체크 여부 (0: 해제)
    public String attendStateCode; // 출결 상태 코드
    public int lectureWeek; // 주차
    public String timeAttend; // 출석 시간 (yyyyMMddHHmmss)
    public String timeMiddle; // 중간 확인 시간 (yyyyMMddHHmmss)
    public String timeLeave; // 퇴실 시간 (yyyyMMddHHmmss)
    public String lectureDate; // 강의 일자 (yyyyMMdd)
    public String startTime; // 강의 시작 시간 (HHmm)
    public String endTime; // 강의 종료 시간 (HHmm)
}
