// 로그인 토큰 발급/갱신 (LoginFragment.requestToken, IntroActivity.requestUpdateToken)
'use strict';

function tokenValue(professor, token) {
    return { token: token, user_no: professor.user_no, user_nm: professor.user_nm };
}

module.exports = function (app) {
    // id, pwd 는 암호화된 hex
    app.post('/api/pro/getToken.do', (params, ctx) => {
        ctx.need(params, 'id', 'pwd');
        const id = ctx.decrypt(params.id);
        const professor = (ctx.seed.professor || []).find((p) => p.id === id);
        if (id === null || !professor) {
            return ctx.fail('error.api.user_not_found');
        }
        if (ctx.decrypt(params.pwd) !== professor.password) {
            return ctx.fail('error.api.incorrect_id_pwd');
        }
        return ctx.ok(tokenValue(professor, ctx.issueToken(professor)));
    });

    // 유효한 토큰이면 새 토큰으로 바꾼다
    app.post('/api/pro/updateToken.do', (params, ctx) => {
        const professor = ctx.user(params);
        return ctx.ok(tokenValue(professor, ctx.issueToken(professor)));
    });
};
