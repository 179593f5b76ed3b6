// 공지사항 목록 (NoticeListFragment), 출결 이의 신청 목록 (ObjectionListFragment)
'use strict';

module.exports = function (app) {
    // 공지사항 전체, 최근 번호부터. 본인 글 여부는 앱이 author_role, author_user_no 로 판단
    app.post('/api/pro/selectNoticeList.do', (params, ctx) => {
        ctx.user(params);
        const notices = (ctx.seed.notices || []).slice().sort((a, b) => b.notice_no - a.notice_no);
        return ctx.ok(notices.map((n) => ({
            notice_no: n.notice_no,
            title: n.title,
            author_nm: n.author_nm,
            contents: n.contents,
            create_dt: n.create_dt,
            author_role: n.author_role,
            author_user_no: n.author_user_no,
            attach_yn: n.attach_yn
        })));
    });

    // 로그인한 교수의 강의에 들어온 이의 신청, 최근 번호부터
    app.post('/api/pro/selectObjectionList.do', (params, ctx) => {
        const professor = ctx.user(params);
        const objections = (ctx.seed.objections || [])
            .filter((o) => o.professor_no === professor.user_no)
            .sort((a, b) => b.objection_no - a.objection_no);
        return ctx.ok(objections.map((o) => ({
            objection_no: o.objection_no,
            lecture_no: o.lecture_no,
            lecture_nm: o.lecture_nm,
            lecture_week: o.lecture_week,
            student_no: o.student_no,
            student_nm: o.student_nm,
            attend_state_cd: o.attend_state_cd,
            contents: o.contents,
            create_dt: o.create_dt,
            attach_yn: o.attach_yn
        })));
    });
};
