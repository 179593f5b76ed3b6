// Stand-in for the school's attendance server: a small working replacement for tests and tries, not the real service.
//
// routes/*.js 파일마다 function (app) 을 내보내고 app.post(path, handler) / app.get(path, handler) 로 등록한다.
// handler(params, ctx) 의 반환값은 JSON 으로 보내고, { raw, contentType } 이면 그대로 보낸다.
'use strict';

const fs = require('fs');
const path = require('path');
const https = require('https');
const crypto = require('crypto');
const { execFileSync } = require('child_process');

const STUB_DIR = __dirname;
const RUN_DIR = path.join(STUB_DIR, 'run');
const SERVER_P12 = path.join(RUN_DIR, 'server.p12');
const SERVER_P12_PASSWORD = 'stubpass';
const SERVER_PEM = path.join(RUN_DIR, 'server.pem');
const TRUSTSTORE = path.join(RUN_DIR, 'truststore.p12');
const TRUSTSTORE_PASSWORD = 'changeit';
const HOST = '127.0.0.1';
const HTTPS_PORT = Number(process.env.STUB_HTTPS_PORT || 443);

// 자체 서명 인증서와 JVM 용 트러스트스토어를 만든다 (없을 때만)
function ensureCertificates() {
    fs.mkdirSync(RUN_DIR, { recursive: true });
    if (fs.existsSync(SERVER_P12) && fs.existsSync(TRUSTSTORE) && fs.existsSync(SERVER_PEM)) {
        return;
    }
    for (const file of [SERVER_P12, SERVER_PEM, TRUSTSTORE]) {
        fs.rmSync(file, { force: true });
    }
    const keytool = (args) => execFileSync('keytool', args, { stdio: ['ignore', 'ignore', 'inherit'] });
    keytool(['-genkeypair', '-alias', 'stub', '-keyalg', 'RSA', '-keysize', '2048', '-validity', '3650',
        '-dname', 'CN=attendance.example',
        '-ext', 'SAN=dns:attendance.example,dns:api.attendance.example,dns:fcm.googleapis.com,dns:localhost,ip:127.0.0.1',
        '-keystore', SERVER_P12, '-storetype', 'PKCS12', '-storepass', SERVER_P12_PASSWORD]);
    keytool(['-exportcert', '-rfc', '-alias', 'stub', '-file', SERVER_PEM,
        '-keystore', SERVER_P12, '-storetype', 'PKCS12', '-storepass', SERVER_P12_PASSWORD]);
    keytool(['-importcert', '-noprompt', '-alias', 'stub', '-file', SERVER_PEM,
        '-keystore', TRUSTSTORE, '-storetype', 'PKCS12', '-storepass', TRUSTSTORE_PASSWORD]);
}

// 앱의 오류 코드로 응답할 예외
class ApiError extends Error {
    constructor(code) {
        super(code);
        this.code = code;
    }
}

const seed = JSON.parse(fs.readFileSync(path.join(STUB_DIR, 'seed.json'), 'utf8'));

// 문자열의 UTF-8 바이트를 16바이트로 맞춘다 (앱의 CipherUtil.toBlock)
function toBlock(value) {
    const block = Buffer.alloc(16);
    Buffer.from(value, 'utf8').copy(block, 0, 0, 16);
    return block;
}

// 앱의 AppUtils.getSeoulDateTime: 서울 시간을 seed 의 패턴으로 (yyyy MM dd HH mm ss 만 지원)
function seoulDateTime(pattern) {
    if (!pattern) {
        return '';
    }
    const parts = {};
    const format = new Intl.DateTimeFormat('en-US', {
        timeZone: 'Asia/Seoul', hourCycle: 'h23',
        year: 'numeric', month: '2-digit', day: '2-digit', hour: '2-digit', minute: '2-digit', second: '2-digit'
    });
    for (const part of format.formatToParts(new Date())) {
        parts[part.type] = part.value;
    }
    const values = { yyyy: parts.year, MM: parts.month, dd: parts.day, HH: parts.hour, mm: parts.minute, ss: parts.second };
    return pattern.replace(/yyyy|MM|dd|HH|mm|ss/g, (token) => values[token]);
}

// 앱이 암호화해 hex 로 보낸 값을 푼다. 풀리지 않으면 null
function decrypt(hex) {
    if (typeof hex !== 'string' || !/^([0-9a-fA-F]{32})+$/.test(hex)) {
        return null;
    }
    const cipher = seed.cipher || {};
    try {
        const decipher = crypto.createDecipheriv('aes-128-cbc',
            toBlock(seoulDateTime(cipher.datePattern || '')), toBlock(cipher.ivKey || ''));
        return Buffer.concat([decipher.update(Buffer.from(hex, 'hex')), decipher.final()]).toString('utf8');
    } catch (e) {
        return null;
    }
}

const ctx = {
    seed: seed,
    ApiError: ApiError,
    ok: (value) => ({ result: 1, value: value }),
    fail: (code) => ({ result: 0, result_msg_cd: code }),
    decrypt: decrypt,
    // seed 의 날짜 값 앞의 'TODAY' 를 오늘(서울) yyyyMMdd 로 바꾼다 ('TODAY' -> 20261216, 'TODAY090000' -> 20261216090000)
    resolveDate: (value) => (typeof value === 'string' && value.startsWith('TODAY')
        ? seoulDateTime('yyyyMMdd') + value.slice(5) : value),
    // 비어 있는 파라미터가 있으면 missing_param
    need: (params, ...names) => {
        for (const name of names) {
            if (params[name] === undefined || params[name] === '') {
                throw new ApiError('error.api.missing_param');
            }
        }
    },
    // 유효한 토큰의 교수, 없으면 tokeninvalid
    user: (params) => {
        const token = decrypt(params.token);
        const professor = token ? (seed.professor || []).find((p) => p.token === token) : undefined;
        if (!professor) {
            throw new ApiError('error.api.tokeninvalid');
        }
        return professor;
    },
    // 교수에게 새 토큰을 발급한다 (이전 토큰은 무효)
    issueToken: (professor) => {
        professor.token = crypto.randomBytes(16).toString('hex');
        return professor.token;
    }
};

// 라우트 등록. 경로가 '/*' 로 끝나면 그 앞부분으로 시작하는 모든 경로에 맞고, 나머지는 params['*']
const routes = { GET: {}, POST: {} };
const app = {
    get: (routePath, handler) => { routes.GET[routePath] = handler; },
    post: (routePath, handler) => { routes.POST[routePath] = handler; }
};
const routeDir = path.join(STUB_DIR, 'routes');
for (const file of fs.readdirSync(routeDir).filter((f) => f.endsWith('.js')).sort()) {
    require(path.join(routeDir, file))(app);
}

function findRoute(method, pathname, params) {
    const table = routes[method] || {};
    if (table[pathname]) {
        return table[pathname];
    }
    for (const routePath of Object.keys(table)) {
        if (routePath.endsWith('/*') && pathname.startsWith(routePath.slice(0, -1))) {
            params['*'] = pathname.slice(routePath.length - 1);
            return table[routePath];
        }
    }
    return null;
}

function handle(req, res) {
    const chunks = [];
    req.on('data', (chunk) => chunks.push(chunk));
    req.on('end', async () => {
        const url = new URL(req.url, 'https://' + (req.headers.host || HOST));
        const params = Object.fromEntries(url.searchParams);
        const body = Buffer.concat(chunks).toString('utf8');
        if ((req.headers['content-type'] || '').startsWith('application/x-www-form-urlencoded')) {
            Object.assign(params, Object.fromEntries(new URLSearchParams(body)));
        } else if (body) {
            params.__raw = body; // 폼이 아닌 본문 (FCM 의 JSON)
        }
        const handler = findRoute(req.method, url.pathname, params);
        console.log(req.method + ' ' + url.pathname + ' ' + JSON.stringify(params));
        if (!handler) {
            res.writeHead(404, { 'Content-Type': 'text/plain; charset=utf-8' });
            res.end('not found');
            return;
        }
        let result;
        try {
            result = await handler(params, ctx);
        } catch (e) {
            if (!(e instanceof ApiError)) {
                console.error(e);
                res.writeHead(500, { 'Content-Type': 'text/plain; charset=utf-8' });
                res.end(String(e));
                return;
            }
            result = ctx.fail(e.code);
        }
        if (result && result.raw !== undefined) {
            res.writeHead(200, { 'Content-Type': result.contentType || 'application/octet-stream' });
            res.end(result.raw);
        } else {
            res.writeHead(200, { 'Content-Type': 'application/json; charset=utf-8' });
            res.end(JSON.stringify(result));
        }
    });
}

ensureCertificates();
const httpsServer = https.createServer({ pfx: fs.readFileSync(SERVER_P12), passphrase: SERVER_P12_PASSWORD }, handle);
httpsServer.listen(HTTPS_PORT, HOST, () => {
    fs.writeFileSync(path.join(RUN_DIR, 'server.pid'), String(process.pid));
    console.log('stub server ready');
});
