// 대학 목록 (UnivSelectFragment, https://api.attendance.example/api/ucheck/customer/list.do)
'use strict';

module.exports = function (app) {
    // 토큰 없이 부른다 (is_dev_yn, locale). 필드는 UnivSelectFragment 가 읽는 것만
    app.post('/api/ucheck/customer/list.do', (params, ctx) => {
        return ctx.ok((ctx.seed.universities || []).map((u) => ({
            customer_code: u.customer_code,
            customer_name: u.customer_name,
            customer_ename: u.customer_ename,
            customer_url: u.customer_url,
            mobile_open_yn: u.mobile_open_yn,
            customer_contacts: u.customer_contacts,
            home_url: u.home_url,
            kakao_pf_yn: u.kakao_pf_yn,
            kakao_pf_url: u.kakao_pf_url,
            fingerprint_use_yn: u.fingerprint_use_yn,
            authcode_use_yn: u.authcode_use_yn
        })));
    });
};
