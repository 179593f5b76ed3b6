/*
 * Plain data holder for one enrolled student: identity and device data, the current attendance
 * state with its three check times, and cumulative counts for each attendance kind. Fields are
 * public and filled directly. checkState marks list selection, and the class does no checking, so
 * the counts are taken as given, with no check against countAll.
 */
package com.elvinex.attendance.ucheckplusprof_gangdong_native.VO;

/**
 * 강의 수강 학생 정보
 */
public class StudentItem extends RootItem {

    public int checkState; // 체크 여부 (0: 해제, 1: 선택)
    public String studentNo; // 학번 (student_no)
    public String studentName; // 학생 이름 (student_nm)
    public String studentPhoto; // 학생 사진 (student_photo)
    public String studentDevice; // 학생 단말기 (student_device)
    public String deptName; // 학과명 (dept_nm)
    public String fcmId; // 푸시 아이디 (student_fcm_id)
    public String statusType; // 학적 상태 (status_type)
    public String attendStateCode; // 출결 상태 코드 (attend_state_cd)
    public String timeAttend; // 출석 시간 (time_attend)
    public String timeMiddle; // 중간 확인 시간 (time_middle)
    public String timeLeave; // 퇴실 시간 (time_leave)
    public int countAll; // 전체 횟수 (stud_cnt_all)
    public int countAttend; // 출석 횟수 (stud_cnt_attend)
    public int countPublicAttend; // 공결 횟수 (stud_cnt_pub_attend)
    public int countAcceptAttend; // 인정 횟수 (stud_cnt_acp_attend)
    public int countLate; // 지각 횟수 (stud_cnt_late)
    public int countEarly; // 조퇴 횟수 (stud_cnt_early)
    public int countAbsent; // 결석 횟수 (stud_cnt_absent)
    public int countNo; // 미확인 횟수 (stud_cnt_no)
}
