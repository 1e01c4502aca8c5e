// Stub backend: a small stand-in for the app's own server, which can't be had here. It serves
// every endpoint of api/RestServiceInterface on loopback, keeps users and applications in memory
// (gone when it stops) and computes each answer from what it was sent. It also serves the Connect
// link that get_customer_and_link hands out; the Connect stand-in (stubs/java) opens it.
//
// Funding decision (aggregation_results), from the stored application:
//   DECLINE when the owner is younger than 18 on the day of the request,
//   REFER   when the business is in another state than the owner's home,
//   OK      otherwise.
//
// Settings (environment): PORT (8787), API_TOKEN (local-token), API_COMPANY (local-company): the
// same defaults as the app's settings in others/BaseActivity; MIN_VERSION_CODE (0): older app
// versions are told to update.
// Run: node stubs/backend.js
'use strict';
const http = require('http');

const PORT = Number(process.env.PORT || 8787);
const TOKEN = process.env.API_TOKEN || 'local-token';
const COMPANY = process.env.API_COMPANY || 'local-company';
const MIN_VERSION_CODE = Number(process.env.MIN_VERSION_CODE || 0);

const users = new Map();        // username -> {uid, username, password, email, appId}
const applications = new Map(); // app_id -> {uid, business, owner, pulled, linked, decision, appeals}
const sessions = new Map();     // Connect session id -> app_id, until it is used
let lastUid = 0, lastAppId = 1000, lastSession = 0;

class ApiError extends Error {
  constructor(messages, code = 200, extra = {}) {
    super(messages.join(', '));
    this.messages = messages;
    this.code = code;
    this.extra = extra;
  }
}

const fail = (...messages) => { throw new ApiError(messages); };
const required = (body, names) => {
  const missing = names.filter((name) => !String(body[name] || '').trim());
  if (missing.length) fail(...missing.map((name) => `Required parameter is missing: ${name}`));
};
const check = (ok, message) => { if (!ok) fail(message); };

function userOfApp(app) {
  return [...users.values()].find((user) => user.uid === app.uid);
}

function applicationOf(body) {
  const app = applications.get(String(body.app_id));
  check(app, 'Application not found.');
  return app;
}

function editable(app) {
  check(!app.decision, 'The application has been reviewed and can no longer be changed.');
}

function userMessage(app) {
  if (!app || !app.business) return 'Start with your business information.';
  if (!app.owner) return 'Next, fill in the owner information.';
  if (!app.pulled) return 'Check your data to unlock bank aggregation.';
  if (!app.decision) return 'Link your business bank account to get a decision.';
  return {
    approved: 'Your application is approved. We will contact you shortly.',
    referer: 'Your application needs a manual review. You may send an appeal.',
    decline: 'We are sorry, your application was declined.',
  }[app.decision];
}

// The user data the menu reads: login, registration's login and get_completed_steps.
function userData(user) {
  const app = applications.get(user.appId);
  const step = (done) => (done ? '1' : '0');
  return {
    status: 'SUCCESS',
    uid: user.uid,
    email: user.email,
    app_id: app ? user.appId : '0',
    completed_steps: {
      business_information: step(app && app.business),
      owner_information: step(app && app.owner),
      pulling_information: step(app && app.pulled),
      financial_review: step(app && app.decision),
    },
    completed_status: app ? app.decision : '',
    user_message: userMessage(app),
  };
}

function checkVersion(body, host) {
  if (Number(body.versionCode || 0) < MIN_VERSION_CODE) {
    throw new ApiError(['This version of the app is no longer supported. Please update it.'], 426,
      { link: `http://${host}/update` });
  }
}

const BUSINESS = ['business_name', 'corporate_name', 'business_address', 'business_city',
  'business_state', 'business_zip', 'federal_tax_id'];
const OWNER = ['owner_name', 'owner_address', 'owner_city', 'owner_state', 'owner_zip',
  'owner_ssn', 'owner_phone', 'owner_dob'];
const pick = (body, names) => Object.fromEntries(names.map((name) => [name, String(body[name])]));

function checkBusiness(body) {
  required(body, ['uid', ...BUSINESS]);
  check(/^\d{5}$/.test(body.business_zip), 'Zip code must be 5 digits.');
  check(/^\d{9}$/.test(body.federal_tax_id), 'Federal tax ID must be 9 digits.');
  check(/^[A-Z]{2}$/.test(body.business_state), 'Unknown state.');
}

function checkOwner(body) {
  required(body, OWNER);
  check(/^\d{5}$/.test(body.owner_zip), 'Zip code must be 5 digits.');
  check(/^\d{3}-\d{2}-\d{4}$/.test(body.owner_ssn), 'SSN must look like 123-45-6789.');
  check(/^\d{3}-\d{3}-\d{4}$/.test(body.owner_phone), 'Phone must look like 123-456-7890.');
  check(/^[A-Z]{2}$/.test(body.owner_state), 'Unknown state.');
  check(!isNaN(birthDate(body.owner_dob)), 'Date of birth must be MM/DD/YYYY.');
}

function birthDate(mmddyyyy) {
  const parts = /^(\d{2})\/(\d{2})\/(\d{4})$/.exec(mmddyyyy);
  return parts ? new Date(Number(parts[3]), Number(parts[1]) - 1, Number(parts[2])) : NaN;
}

function ageOn(day, birth) {
  let age = day.getFullYear() - birth.getFullYear();
  if (day.getMonth() < birth.getMonth()
      || (day.getMonth() === birth.getMonth() && day.getDate() < birth.getDate())) age--;
  return age;
}

function decide(app) {
  if (ageOn(new Date(), birthDate(app.owner.owner_dob)) < 18) {
    return ['decline', 'DECLINE', ['The business owner must be at least 18 years old.']];
  }
  if (app.business.business_state !== app.owner.owner_state) {
    return ['referer', 'REFER', ['The owner lives in another state than the business: a manual review is needed.']];
  }
  return ['approved', 'OK', ['Your business qualifies for funding.']];
}

function login(body) {
  required(body, ['username', 'password']);
  const user = users.get(body.username);
  check(user && user.password === body.password, 'Wrong username or password.');
  return userData(user);
}

const routes = {
  'auto/registration': (body) => {
    required(body, ['username', 'password', 'email']);
    check(!users.has(body.username), 'This username is already taken.');
    check(/^[^@\s]+@[^@\s]+\.[^@\s]+$/.test(body.email), 'Email not valid.');
    const user = { uid: String(++lastUid), username: body.username, password: body.password,
      email: body.email, appId: '0' };
    users.set(user.username, user);
    return { status: 'SUCCESS', uid: user.uid, email: user.email };
  },
  'auto/login': login,
  'auto/get_completed_steps': (body) => userData(userOfApp(applicationOf(body))),
  'auto/business_information_fill': (body) => {
    checkBusiness(body);
    const user = [...users.values()].find((candidate) => candidate.uid === String(body.uid));
    check(user, 'User not found.');
    check(!applications.has(user.appId), 'Business information is saved already: update it.');
    user.appId = String(++lastAppId);
    applications.set(user.appId, { uid: user.uid, business: pick(body, BUSINESS), owner: null,
      pulled: false, linked: false, decision: '', appeals: [] });
    return { status: 'OK', app_id: user.appId };
  },
  'auto/business_information_update': (body) => {
    checkBusiness(body);
    const app = applicationOf(body);
    editable(app);
    app.business = pick(body, BUSINESS);
    return { status: 'OK', app_id: String(body.app_id) };
  },
  'auto/get_business_info': (body) => ({ status: 'OK', business_info: applicationOf(body).business }),
  'auto/owner_info_filling': (body) => {
    checkOwner(body);
    const app = applicationOf(body);
    check(!app.owner, 'Owner information is saved already: update it.');
    app.owner = pick(body, OWNER);
    return { status: 'OK' };
  },
  'auto/owner_info_update': (body) => {
    checkOwner(body);
    const app = applicationOf(body);
    editable(app);
    app.owner = pick(body, OWNER);
    return { status: 'OK' };
  },
  'auto/get_owner_info': (body) => {
    const app = applicationOf(body);
    check(app.owner, 'No owner information yet.');
    return { status: 'OK', owner_info: app.owner };
  },
  'auto/step1_pulling': (body) => {
    const app = applicationOf(body);
    const missing = [];
    if (!app.business) missing.push('Business information is missing.');
    if (!app.owner) missing.push('Owner information is missing.');
    if (missing.length) fail(...missing);
    app.pulled = true;
    return { status: 'OK' };
  },
  'auto/finicity/get_customer_and_link': (body, host) => {
    if (!applications.has(String(body.app_id))) {
      return { status: 'ERROR', messages: [{ message: 'Required parameter is missing: app_id' }] };
    }
    const app = applicationOf(body);
    check(app.pulled, 'Check your data before linking a bank account.');
    const session = String(++lastSession);
    sessions.set(session, String(body.app_id));
    return { status: 'OK', link: `http://${host}/connect/${session}` };
  },
  'auto/aggregation_results': (body) => {
    const app = applicationOf(body);
    check(app.linked, 'No bank account is linked yet.');
    const [decision, status, messages] = decide(app);
    app.decision = decision;
    return { status, messages };
  },
  'auto/appeal': (body) => {
    required(body, ['description']);
    const app = applicationOf(body);
    check(app.decision === 'referer', 'Only a referred application can be appealed.');
    app.appeals.push({ email: body.email, description: body.description });
    return { status: 'OK' };
  },
  'auto/close_account': (body) => {
    const app = applicationOf(body);
    const user = userOfApp(app);
    applications.delete(String(body.app_id));
    if (user) users.delete(user.username);
    return { status: 'OK' };
  },
};

// Connect: the bank link is made when its one-time session link is opened.
function connect(session) {
  const appId = sessions.get(session);
  const app = applications.get(appId);
  if (!app) return { type: 'error', data: { code: '10023', reason: 'Session expired' } };
  sessions.delete(session);
  app.linked = true;
  return { type: 'done', data: { reason: 'complete', code: '200' } };
}

const server = http.createServer((req, res) => {
  let raw = '';
  req.on('data', (chunk) => { raw += chunk; });
  req.on('end', () => {
    const path = req.url.replace(/^\/+/, '').replace(/\?.*$/, '');
    let code = 200, answer;
    try {
      if (req.method === 'GET' && path.startsWith('connect/')) {
        answer = connect(path.slice('connect/'.length));
      } else if (req.method !== 'POST' || !routes[path]) {
        throw new ApiError(['Not found.'], 404);
      } else {
        let body;
        try { body = JSON.parse(raw || '{}'); } catch (e) { throw new ApiError(['Malformed JSON.'], 400); }
        if (body.token !== TOKEN || body.company !== COMPANY) {
          throw new ApiError(['Invalid token or company.'], 401);
        }
        if (path === 'auto/registration' || path === 'auto/login') checkVersion(body, req.headers.host);
        answer = routes[path](body, req.headers.host);
      }
    } catch (e) {
      if (!(e instanceof ApiError)) {
        console.error(e);
        e = new ApiError(['Server error.'], 500);
      }
      code = e.code;
      answer = code === 200 ? { status: 'ERROR', messages: e.messages }
        : { messages: e.messages.join(', '), ...e.extra };
    }
    console.log(`${req.method} /${path} -> ${code} ${answer.status || answer.type || ''}`);
    res.writeHead(code, { 'Content-Type': 'application/json' });
    res.end(JSON.stringify(answer));
  });
});

server.listen(PORT, '127.0.0.1', () => console.log(`stub backend on http://127.0.0.1:${PORT}/`));
