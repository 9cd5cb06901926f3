#!/usr/bin/env python3
# Stand-in for the fire-alarm cloud that SmartFire talks to (the real one can't be had here): the HTTP API that
# HttpManage calls, over an in-memory store, the web pages under /miscellaneous/, uploads under /files/, and the
# device side, which publishes a device's alarm or data on the app's MQTT topics <companyId>/<customerId>/
# <customerUserId>/Alarm and .../Message.
# Payments are a billing stand-in: orders are stored unpaid and nothing here can set one paid.
#   python3 stubs/server/server.py [--host 127.0.0.1] [--port 8088] [--token-ttl 7200] [--mqtt 127.0.0.1:1883]
#   python3 stubs/server/server.py alarm <imei> [--type smoke|gas|co|water|heat|door] [--sound alarm] [--port 8088]
#   python3 stubs/server/server.py data <imei> [--alldata] [key=value ...] [--port 8088]
import argparse, base64, hashlib, html, json, os, random, secrets, socket, struct, sys, threading, time
import urllib.parse, urllib.request
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer

COMPANY_ID = "1"        # HttpManage.companyId, the first part of the MQTT topics
CUSTOMER_ID = 100       # the company's customer id (customerId, the MQTT user name)
WX_APP_ID, WX_PARTNER_ID, WX_KEY = "WX_APP_ID_PLACEHOLDER", "1900000000", "stand-in-wechat-key"
ALIPAY_APP_ID, ALIPAY_KEY = "2021000000000000", "stand-in-alipay-key"
ALARM_KINDS = {  # kind: (alarmContent, alarmContentOther, alarmSound)
    "smoke": ("烟雾报警", "Smoke alarm", "alarm_119"), "gas": ("燃气重度泄露", "Heavy gas leak", "alarm"),
    "co": ("CO报警", "CO alarm", "alarm"), "water": ("水浸报警", "Water leak", "alarm"),
    "heat": ("高温报警", "High temperature", "alarm_119"), "door": ("门磁报警", "Door opened", "message")}


def now(offset=0):
    return time.strftime("%Y-%m-%d %H:%M:%S", time.localtime(time.time() + offset))


class Refuse(Exception):
    def __init__(self, code, msg):
        super().__init__(msg)
        self.code, self.msg = code, msg


class Store:
    def __init__(self, token_ttl, broker):
        self.token_ttl, self.broker, self.lock, self.counters = token_ttl, broker, threading.Lock(), {"ids": 1000}
        self.tokens = {}      # token: [user id, expiry]
        self.sms_codes = {}   # phone or email: (code, expiry)
        self.files = {}       # name: (bytes, content type)
        self.users, self.orders, self.logs = {}, {}, []
        self.trees = {"organization": {}, "region": {}}
        names = ["Demo", "Manager", "Member", "Inspector", "User", "Operator"]
        for uid, name in enumerate(names, 1):
            self.users[uid] = {
                "id": uid, "role": uid, "name": name, "parent": 0 if uid == 1 else 1, "password": "123456",
                "phone": "13800000000" if uid == 1 else "1380000000%d" % uid,
                "email": "demo@example.com" if uid == 1 else "%s@example.com" % name.lower(),
                "attribute": "{}", "timezone": "+08:00", "organizationId": 1 if uid < 4 else 2,
                "pushPhoneStatus": 1, "pushSmsStatus": 1, "pushMailboxStatus": 1,
                "pushPhoneNumber": 5 if uid == 1 else 0, "pushSmsNumber": 10 if uid == 1 else 0,
                "pushMailboxNumber": 20 if uid == 1 else 0,
                "registrationTime": "2024-01-0%d 09:00:00" % uid, "lastLogin": "", "pushToken": ""}
        for kind, top in (("organization", [("Head office", [("Sales", []), ("Maintenance", [("Team A", [])])]),
                                            ("Branch office", [])]),
                          ("region", [("Building A", [("Floor 1", [("Room 101", [])]), ("Floor 2", [])]),
                                      ("Building B", [])])):
            def plant(children, parent):
                for name, sub in children:
                    plant(sub, self.add_node(kind, name, parent))
            plant(top, None)
        self.devices = {}
        for pid, serial, name, imei, kind, region in (
                (10051, "6G0DCA1PAZ00001", "Hall camera", "", None, 1),
                (10002, "860000000000001", "Kitchen smoke detector", "860000000000001", "smoke", 3),
                (10087, "860000000000002", "Store temperature detector", "860000000000002", "heat", 4),
                (10052, "860000000000003", "Front door sensor", "860000000000003", "door", 5)):
            did = self.count("device")
            self.devices[did] = {"id": did, "productId": pid, "deviceId": serial, "channelId": 0, "name": name,
                                 "imei": imei, "kind": kind, "regionId": region, "muted": False,
                                 "contact": {"Li Lei": "13900000000"},
                                 "address": {"province": "Guangdong", "city": "Shenzhen",
                                             "location": "1 Demo Road, Nanshan", "lon": 113.93, "lat": 22.53}}
        self.alarms = []
        self.add_alarm(self.devices[2], "smoke", now(-86400))["handleType"] = 1
        self.add_alarm(self.devices[4], "door", now(-3600))
        self.plans = []
        for play_type, label, factor in ((1, "SMS", 1), (2, "Phone", 2), (3, "Mail", 0.5)):
            for period, spec, price, old in (("year", "1200", 99, 120), ("quarter", "300", 29, 36),
                                             ("month", "100", 10, 12)):
                self.plans.append({"id": len(self.plans) + 1, "commodityName": "%s reminder, one %s" % (label, period),
                                   "commodityCode": "%s_%s" % (label.upper(), period.upper()), "specification": spec,
                                   "price": "%.2f" % (price * factor), "playType": play_type,
                                   "priceOld": "%.2f" % (old * factor)})
        self.feedback = [{"images": [], "userId": "1", "id": 1, "content": "How do I add a second smoke detector?",
                          "image": "", "labelId": 0, "lableName": "", "createTime": "2024-02-01 10:00:00", "reId": 1,
                          "recontent": "Open the + on the home page and scan the code on the detector.",
                          "reImage": "", "reImages": [], "recreateTime": "2024-02-01 11:30:00"}]

    def new_id(self):
        return self.count("ids")

    def count(self, kind):  # ids of each kind go up and are never used twice
        self.counters[kind] = self.counters.get(kind, 0) + 1
        return self.counters[kind]

    def add_node(self, kind, name, parent):
        nodes, nid = self.trees[kind], self.count(kind)
        parent_ids = ",".join(filter(None, (parent["parentIds"], str(parent["id"])))) if parent else ""
        node = {"id": nid, "customersId": CUSTOMER_ID, "name": name, "parentIds": parent_ids,
                "grade": parent["grade"] + 1 if parent else 1, "registrationTime": now(),
                "parent": {"id": parent["id"] if parent else 0}}
        nodes[nid] = node
        return node

    def add_alarm(self, device, kind, when=None):
        content, other, sound = ALARM_KINDS[kind]
        alarm = {"alarmMsgId": str(self.new_id()), "deviceId": device["id"], "imei": device["imei"],
                 "deviceName": device["name"], "alarmContent": content, "alarmContentOther": other, "sound": sound,
                 "alarmTime": when or now(), "region": self.region_name(device), "handleType": 0}
        self.alarms.insert(0, alarm)
        return alarm

    def region_name(self, device):
        return self.trees["region"].get(device["regionId"], {}).get("name", "")

    def log(self, user, ip, summary):
        self.logs.insert(0, {"id": len(self.logs) + 1, "customersId": user["id"], "logSummary": summary,
                             "operatorIp": ip, "registrationTime": now()})

    def issue_token(self, uid):
        token = secrets.token_hex(16)
        self.tokens[token] = [uid, time.time() + self.token_ttl]
        return token

    def user_by_account(self, account):
        account = str(account or "").strip()
        return next((u for u in self.users.values() if account and account in (u["phone"], u["email"])), None)


def page(items, offset, limit):
    offset, limit = int(offset or 0), int(limit or 10)
    return items[offset:offset + limit]


def quota(value):
    value = int(str(value or "0").strip() or 0)
    if value < 0:
        raise Refuse(434671, "ERR_Parameter_error")
    return value


# ----- the API: each handler takes (store, request body, signed-in user, request) and answers the envelope's data

def login(s, b, user, req):
    user = s.user_by_account(b.get("account"))
    if not user:
        raise Refuse(434634, "ERR_ACCOUNT_NOT_EXIST")
    if user["password"] != b.get("password"):
        raise Refuse(434665, "ERR_PASSWORD_ERR")
    user["lastLogin"] = now()
    s.log(user, req.ip, "Sign in")
    return {"nick_name": user["name"], "customerId": str(CUSTOMER_ID), "access_token": s.issue_token(user["id"]),
            "customerUserId": str(user["id"])}


def refresh_token(s, b, user, req):
    del s.tokens[req.token]
    return {"code": 200, "msg": "ok", "access_token": s.issue_token(user["id"])}


def user_info(s, b, user, req):
    keys = ("pushPhoneStatus", "pushPhoneNumber", "pushSmsStatus", "pushSmsNumber", "pushMailboxStatus",
            "pushMailboxNumber", "role", "timezone")
    return dict({"name": user["name"], "mailbox": user["email"], "mobilePhone": user["phone"],
                 "customersUserAttribute": user["attribute"], "customerUserId": user["id"],
                 "customerManagementCustom": {"nickName": user["name"]}}, **{k: user[k] for k in keys})


def lechange_token(s, b, user, req):
    return "At_" + hashlib.sha1(("lechange-%d" % user["id"]).encode()).hexdigest()  # bare text


def set_field(field, log=None):
    def handler(s, b, user, req):
        if field == "name" and not str(b.get("name") or "").strip():
            raise Refuse(434680, "ERR_The_parameter_cannot_be_empty")
        value = b.get(req.key)
        if field.endswith("Status") and int(value) not in (0, 1):
            raise Refuse(434671, "ERR_Parameter_error")
        user[field] = int(value) if field.endswith("Status") else value
        if log:
            s.log(user, req.ip, log % user[field])
        return {req.key: user[field]} if field in ("name", "attribute") else {}
    return handler


def cancellation(s, b, user, req):
    if str(b.get("customerUserId")) != str(user["id"]):
        raise Refuse(434668, "ERR_Insufficient_permissions")
    s.log(user, req.ip, "Cancel account %s" % user["phone"])
    del s.users[user["id"]]
    for token in [t for t, (uid, _) in s.tokens.items() if uid == user["id"]]:
        del s.tokens[token]
    return {}


def upload(s, b, user, req):
    safe = "".join(c for c in os.path.basename(req.file[0]) if c.isascii() and (c.isalnum() or c in "._-"))
    name = "%d-%s" % (s.new_id(), safe)
    s.files[name] = (req.file[1], req.file[2])
    return {"url": "http://%s/files/%s" % (req.headers.get("Host", "127.0.0.1"), name)}


def password_reset(s, b, user, req):
    if user["password"] != b.get("oldPassword"):
        raise Refuse(434665, "ERR_PASSWORD_ERR")
    user["password"] = b.get("newPassword")
    s.log(user, req.ip, "Change password")
    return {}


def send_code(field, line):
    def handler(s, b, user, req):
        account = str(b.get(field) or "").strip()
        user = s.user_by_account(account)
        if not user:
            raise Refuse(434634, "ERR_ACCOUNT_NOT_EXIST")
        code = "%06d" % random.randrange(1000000)
        s.sms_codes[account] = (code, time.time() + 300)
        print(line.format(account=account, code=code, phone=user["phone"], host=req.headers.get("Host")), flush=True)
        return {}
    return handler


def phone_reset_password(s, b, user, req):
    account = str(b.get("phone") or "").strip()
    user = s.user_by_account(account)
    if not user:
        raise Refuse(434634, "ERR_ACCOUNT_NOT_EXIST")
    code, expiry = s.sms_codes.get(account, (None, 0))
    if code is None or code != str(b.get("smsCode")).strip() or time.time() > expiry:
        raise Refuse(434659, "ERR_Verification_code_is_wrong_or_has_expired")
    del s.sms_codes[account]
    user["password"] = b.get("password")
    s.log(user, req.ip, "Reset password by code")
    return {}


def member_json(s, u):
    org = s.trees["organization"].get(u["organizationId"], {"id": 0, "name": "", "registrationTime": ""})
    keys = ("id", "role", "organizationId", "name", "registrationTime", "lastLogin", "pushMailboxStatus",
            "pushSmsStatus", "pushPhoneStatus", "pushSmsNumber", "pushMailboxNumber", "pushPhoneNumber")
    return dict({k: u[k] for k in keys}, enterpriseId=int(COMPANY_ID), language=0,
                customersUserAttribute=u["attribute"], mobilePhone=u["phone"], mailbox=u["email"], accountStatus=True,
                customerOrganization={"id": org["id"], "customersId": CUSTOMER_ID, "name": org["name"],
                                      "registrationTime": org["registrationTime"]},
                country="China", province="Guangdong", city="Shenzhen", location="Nanshan",
                onlineStatus=any(uid == u["id"] and exp > time.time() for uid, exp in s.tokens.values()),
                deviceSum=len(s.devices))


def member_list(s, b, user, req):
    under = str((b.get("custom") or {}).get("parentIds") or "")

    def chain(u):  # the user and those who created it, up to the creator
        ids = []
        while u:
            ids.append(str(u["id"]))
            u = s.users.get(u["parent"])
        return ids
    members = [u for u in s.users.values() if not under or under in chain(u)]
    return {"help": {"count": len(members)},
            "list": [member_json(s, u) for u in page(members, b.get("offset"), b.get("limit"))]}


def move_push_times(recover):
    def handler(s, b, user, req):
        if user["role"] != 1:
            raise Refuse(434668, "ERR_Insufficient_permissions")
        member = s.users.get(int(b.get("memberId") or 0))
        if not member or member is user:
            raise Refuse(434708, "ERR_User_does_not_exist")
        giver, taker = (member, user) if recover else (user, member)
        moves = [("pushPhoneNumber", quota(b.get("phone")), 434673, "ERR_Shortage_of_Phone_Push"),
                 ("pushSmsNumber", quota(b.get("sms")), 434675, "ERR_Shortage_of_Sms_Push"),
                 ("pushMailboxNumber", quota(b.get("email")), 434674, "ERR_Shortage_of_Mailbox_delivery")]
        for key, n, code, msg in moves:
            if giver[key] < n:
                raise Refuse(code, msg)
        for key, n, _, _ in moves:
            giver[key] -= n
            taker[key] += n
        s.log(user, req.ip, "%s push times %s %s: phone %d, sms %d, mail %d" % (
            "Recover" if recover else "Give", "from" if recover else "to", member["name"], *[m[1] for m in moves]))
        return {}
    return handler


TREE_CODES = {"organization": (434714, "ERR_Big_client_organizations_donot_exist", 434679,
                               "ERR_Organization_delete_fail"),
              "region": (434715, "ERR_Customer_region_does_not_exist", 434678, "ERR_Region_delete_fail")}


def tree_node(s, kind, node_id):
    node = s.trees[kind].get(int(node_id or 0))
    if not node:
        raise Refuse(*TREE_CODES[kind][:2])
    return node


def tree_list(kind):
    def handler(s, b, user, req):
        custom = b.get("custom") or {}
        nodes = [n for n in s.trees[kind].values()
                 if ("grade" not in custom or n["grade"] == int(custom["grade"]))
                 and ("parent" not in custom or n["parent"]["id"] == int((custom["parent"] or {}).get("id") or 0))]
        return {"count": len(nodes), "list": page(nodes, b.get("offset"), b.get("limit"))}
    return handler


def tree_create(kind):
    def handler(s, b, user, req):
        if user["role"] not in (1, 2):
            raise Refuse(434668, "ERR_Insufficient_permissions")
        name = str(b.get("name") or "").strip()
        if not name:
            raise Refuse(434680, "ERR_The_parameter_cannot_be_empty")
        parent_id = (b.get("parent") or {}).get("id")
        parent = tree_node(s, kind, parent_id) if parent_id else None
        if parent and parent["grade"] >= 6:
            raise Refuse(434671, "ERR_Parameter_error")
        node = s.add_node(kind, name, parent)
        s.log(user, req.ip, "Create %s %s" % (kind, name))
        return node
    return handler


def tree_modify(kind):
    def handler(s, b, user, req):
        node = tree_node(s, kind, b.get("id"))
        name = str(b.get("name") or "").strip()
        if not name:
            raise Refuse(434680, "ERR_The_parameter_cannot_be_empty")
        s.log(user, req.ip, "Rename %s %s to %s" % (kind, node["name"], name))
        node["name"] = name
        return {}
    return handler


def tree_delete(kind):
    def handler(s, b, user, req):
        node = tree_node(s, kind, b.get("id"))
        if any(n["parent"]["id"] == node["id"] for n in s.trees[kind].values()):
            raise Refuse(*TREE_CODES[kind][2:])
        del s.trees[kind][node["id"]]
        s.log(user, req.ip, "Delete %s %s" % (kind, node["name"]))
        return {}
    return handler


def region_share(s, b, user, req):
    region = tree_node(s, "region", b.get("regionId"))
    other = s.user_by_account(b.get("account"))
    if not other:
        raise Refuse(434634, "ERR_ACCOUNT_NOT_EXIST")
    if other is user:
        raise Refuse(434694, "ERR_The_share_ID_is_the_same_as_the_accept_share_ID")
    region.setdefault("sharedWith", [])
    if other["id"] not in region["sharedWith"]:
        region["sharedWith"].append(other["id"])
    s.log(user, req.ip, "Share region %s with %s" % (region["name"], b.get("account")))
    return {}


def audit_list(s, b, user, req):
    return {"count": len(s.logs), "list": page(s.logs, b.get("offset"), b.get("limit"))}


def feedback_list(s, b, user, req):
    uid = str(b.get("userId") or user["id"])
    mine = [f for f in s.feedback if f["userId"] == uid]
    return {"code": 200, "msg": "ok", "list": page(list(reversed(mine)), b.get("offset"), b.get("limit"))}


def feedback_add(s, b, user, req):
    content = str(b.get("content") or "").strip()
    if not content:
        raise Refuse(434680, "ERR_The_parameter_cannot_be_empty")
    images = [str(i) for i in b.get("images") or []]
    item = {"images": images, "userId": str(user["id"]), "id": len(s.feedback) + 1, "content": content,
            "image": images[0] if images else "", "labelId": 0, "lableName": "", "createTime": now(),
            "reId": None, "recontent": None, "reImage": None, "reImages": None, "recreateTime": None}
    s.feedback.append(item)
    s.log(user, req.ip, "Send feedback %d" % item["id"])
    return item


def pay_plans(s, b, user, req):
    return s.plans


def create_order(s, b, user, req):
    pay_type, content = int(b.get("paymentType") or 0), int(b.get("paymentContent") or 0)
    if pay_type not in (1, 2, 3):
        raise Refuse(434735, "ERR_The_payment_enumeration_does_not_exist")
    payment = float(b.get("payment") or 0)
    plan = next((p for p in s.plans if p["playType"] == content and abs(float(p["price"]) - payment) < 0.005), None)
    if not plan:
        raise Refuse(434734, "ERR_The_amount_of_payment_varies")
    pay_id = "SF%s%d" % (time.strftime("%Y%m%d%H%M%S"), s.new_id())
    s.orders[pay_id] = {"payId": pay_id, "registrationTime": now(), "paymentTime": "", "status": 1,
                        "paymentType": pay_type, "paymentContent": content, "payment": plan["price"], "payTime": "",
                        "endTime": "", "closeTime": "", "userId": user["id"], "planId": plan["id"],
                        "description": b.get("description"), "spbillCreateIp": b.get("spbillCreateIp")}
    s.log(user, req.ip, "Create order %s" % pay_id)
    if pay_type == 1:
        fields = {"appid": WX_APP_ID, "partnerid": WX_PARTNER_ID, "prepayid": "wx" + hashlib.md5(
            pay_id.encode()).hexdigest(), "noncestr": secrets.token_hex(16), "timestamp": str(int(time.time())),
            "package": "Sign=WXPay"}
        text = "&".join("%s=%s" % (k, fields[k]) for k in sorted(fields)) + "&key=" + WX_KEY
        return {"payId": pay_id, "appid": fields["appid"], "partnerId": fields["partnerid"],
                "prepayId": fields["prepayid"], "nonceStr": fields["noncestr"], "timeStamp": fields["timestamp"],
                "wxPackage": fields["package"], "sign": hashlib.md5(text.encode()).hexdigest().upper()}
    if pay_type == 2:
        fields = {"app_id": ALIPAY_APP_ID, "method": "alipay.trade.app.pay", "charset": "utf-8",
                  "sign_type": "RSA2", "timestamp": now(), "version": "1.0",
                  "biz_content": json.dumps({"out_trade_no": pay_id, "total_amount": plan["price"],
                                             "subject": b.get("description") or plan["commodityName"],
                                             "product_code": "QUICK_MSECURITY_PAY"}, ensure_ascii=False,
                                            separators=(",", ":"))}
        text = "&".join("%s=%s" % (k, fields[k]) for k in sorted(fields))
        fields["sign"] = base64.b64encode(hashlib.sha256((text + ALIPAY_KEY).encode()).digest()).decode()
        return {"payId": pay_id, "orderString": urllib.parse.urlencode(fields)}
    return {"payId": pay_id}


def order_of(s, b, user):
    order = s.orders.get(str(b.get("payId")))
    if not order or order["userId"] != user["id"]:
        raise Refuse(434702, "ERR_User_order_information_does_not_exist")
    return order


def order_json(order):
    return {k: v for k, v in order.items() if k not in ("userId", "planId", "description", "spbillCreateIp")}


def check_order(s, b, user, req):
    if order_of(s, b, user)["status"] != 2:
        raise Refuse(434681, "ERR_State_error")
    return {}


def close_order(s, b, user, req):
    order = order_of(s, b, user)
    if order["status"] == 2:
        raise Refuse(434681, "ERR_State_error")
    order["status"], order["closeTime"] = 10, now()
    s.log(user, req.ip, "Cancel order %s" % order["payId"])
    return {}


def order_status(s, b, user, req):
    return order_json(order_of(s, b, user))


def order_list(s, b, user, req):
    orders = [o for o in reversed(list(s.orders.values())) if o["userId"] == user["id"]
              and all(b.get(k) is None or int(b[k]) == o[k] for k in ("status", "paymentType", "paymentContent"))
              and (b.get("payment") is None or abs(float(b["payment"]) - float(o["payment"])) < 0.005)]
    return {"count": len(orders), "list": [order_json(o) for o in page(orders, b.get("offset"), b.get("limit"))]}


def device_of(s, ident):
    ident = str(ident or "")
    device = next((d for d in s.devices.values() if ident and ident in (str(d["id"]), d["deviceId"], d["imei"])), None)
    if not device:
        raise Refuse(434704, "ERR_DeviceMsg_does_not_exist")
    return device


def device_json(d):
    return {k: d[k] for k in ("id", "productId", "deviceId", "channelId", "name", "imei")}


def device_mute(s, b, user, req):
    device = device_of(s, b.get("deviceId"))
    device["muted"] = True
    s.log(user, req.ip, "Mute device %s" % device["name"])
    return {}


def alarm_read(s, b, user, req):
    alarm = next((a for a in s.alarms if a["alarmMsgId"] == str(b.get("alarmMsgId"))), None)
    if not alarm:
        raise Refuse(434704, "ERR_DeviceMsg_does_not_exist")
    if int(b.get("handleType") or 0) not in range(1, 8):
        raise Refuse(434671, "ERR_Parameter_error")
    alarm["handleType"] = int(b["handleType"])
    s.log(user, req.ip, "Handle alarm %s (%d)" % (alarm["alarmMsgId"], alarm["handleType"]))
    return {}


def device_rename(s, b, user, req):
    device = device_of(s, b.get("deviceId"))
    name = str(b.get("name") or "").strip()
    if not name:
        raise Refuse(434680, "ERR_The_parameter_cannot_be_empty")
    s.log(user, req.ip, "Rename device %s to %s" % (device["name"], name))
    device["name"] = name
    return {}


def device_delete(s, b, user, req):
    device = device_of(s, b.get("deviceId"))
    del s.devices[device["id"]]
    s.log(user, req.ip, "Delete device %s" % device["name"])
    return {}


def device_bind(s, b, user, req):
    serial = str(b.get("deviceSn") or "").strip()
    if not serial:
        raise Refuse(434693, "ERR_The_device_ID_cannot_be_empty")
    device = next((d for d in s.devices.values() if d["deviceId"] == serial), None)
    if device and not b.get("needBind"):
        raise Refuse(434697, "ERR_The_device_already_exists")
    if not device:
        did = s.count("device")
        device = s.devices[did] = {"id": did, "productId": 10051, "deviceId": serial, "channelId": 0,
                                   "name": "Camera " + serial[-4:], "imei": "", "kind": None, "regionId": 0,
                                   "muted": False, "contact": {}, "address": None}
    s.log(user, req.ip, "Bind device %s" % serial)
    return device_json(device)


def push_off(s, b, user, req):
    user["pushToken"] = ""
    return {}


API = {  # path: (handler, needs a token)
    "/api/user/login": (login, False), "/api/user/refreshToken": (refresh_token, True),
    "/api/user/info": (user_info, True), "/api/lechange/token": (lechange_token, True),
    "/api/push/register": (set_field("pushToken"), True), "/api/push/unregister": (push_off, True),
    "/api/device/mute": (device_mute, True), "/api/alarm/read": (alarm_read, True),
    "/api/user/modifyName": (set_field("name", "Rename user to %s"), True),
    "/api/user/modifyAttribute": (set_field("attribute", "Change user attributes %s"), True),
    "/api/user/cancellation": (cancellation, True),
    "/api/file/upload": (upload, True), "/api/feedback/uploadPhoto": (upload, True),
    "/api/user/pushPhoneStatus": (set_field("pushPhoneStatus", "Phone push %s"), True),
    "/api/user/pushSmsStatus": (set_field("pushSmsStatus", "SMS push %s"), True),
    "/api/user/pushMailboxStatus": (set_field("pushMailboxStatus", "Mail push %s"), True),
    "/api/user/timezone": (set_field("timezone", "Time zone %s"), True),
    "/api/user/passwordReset": (password_reset, True),
    "/api/user/emailFindPassword": (send_code("email", "Mail to {account}: reset the password of account {phone} "
                                                       "with the code {code}"), False),
    "/api/user/smsCode": (send_code("phone", "SMS code for {account}: {code}"), False),
    "/api/user/phoneResetPassword": (phone_reset_password, False),
    "/api/member/list": (member_list, True),
    "/api/member/distributionPushTimes": (move_push_times(False), True),
    "/api/member/recoveryPushTimes": (move_push_times(True), True),
    "/api/region/share": (region_share, True), "/api/securityAudit/list": (audit_list, True),
    "/api/feedback/list": (feedback_list, True), "/api/feedback/add": (feedback_add, True),
    "/api/pay/plans": (pay_plans, True), "/api/pay/createOrder": (create_order, True),
    "/api/pay/checkOrder": (check_order, True), "/api/pay/rollback": (close_order, True),
    "/api/pay/cancel": (close_order, True), "/api/pay/orderStatus": (order_status, True),
    "/api/pay/orderList": (order_list, True),
    "/api/device/modifyName": (device_rename, True), "/api/device/delete": (device_delete, True),
    "/api/device/bind": (device_bind, True)}
for _kind in ("organization", "region"):
    API.update({"/api/%s/list" % _kind: (tree_list(_kind), True), "/api/%s/create" % _kind: (tree_create(_kind), True),
                "/api/%s/modify" % _kind: (tree_modify(_kind), True),
                "/api/%s/delete" % _kind: (tree_delete(_kind), True)})
REQUEST_KEYS = {"/api/push/register": "pushToken", "/api/user/modifyName": "name",
                "/api/user/modifyAttribute": "customersUserAttribute", "/api/user/timezone": "timezone"}


# ----- the device side: MQTT 3.1.1 CONNECT + PUBLISH (QoS 0) over a plain socket

def mqtt_publish(broker, topic, payload):
    def packet(kind, body):
        n, length = len(body), b""
        while True:
            n, digit = divmod(n, 128)
            length += bytes([digit | (0x80 if n else 0)])
            if not n:
                return bytes([kind]) + length + body

    def text(value):
        return struct.pack("!H", len(value)) + value
    host, port = broker
    with socket.create_connection((host, port), timeout=5) as conn:
        client_id = ("smartfire-stand-in-%d-%d" % (os.getpid(), random.randrange(10 ** 6))).encode()
        conn.sendall(packet(0x10, text(b"MQTT") + bytes([4, 2]) + struct.pack("!H", 30) + text(client_id)))
        ack = conn.recv(4)
        if len(ack) < 4 or ack[3] != 0:
            raise OSError("the broker refused the connection")
        conn.sendall(packet(0x30, text(topic.encode()) + payload.encode()))
        conn.sendall(b"\xe0\x00")


def topics(s, leaf):
    return ["%s/%d/%d/%s" % (COMPANY_ID, CUSTOMER_ID, uid, leaf) for uid in s.users]


def device_alarm(s, b, req):
    device = device_of(s, b.get("imei"))
    alarm = s.add_alarm(device, b.get("type") or device["kind"] or "smoke")
    message = {"alarmTitle": device["name"], "alarmimei": device["imei"] or device["deviceId"],
               "alarmTime": alarm["alarmTime"], "alarmContent": alarm["alarmContent"],
               "alarmContentOther": alarm["alarmContentOther"], "alarmDeviceid": str(device["id"]),
               "regionName": alarm["region"], "deviceContact": json.dumps(device["contact"], ensure_ascii=False),
               "alarmSound": b.get("sound") or alarm["sound"], "alarmMsgid": alarm["alarmMsgId"],
               "productId": str(device["productId"])}
    if device["address"]:
        message["deviceAddress"] = json.dumps(device["address"], ensure_ascii=False)
    return publish(s, topics(s, "Alarm"), message)


def device_data(s, b, req):
    device = device_of(s, b.get("imei"))
    imei = device["imei"] or device["deviceId"]
    data = dict({"battery": 95, "signal": 27, "temperature": 24.5, "smoke": 0, "status": "normal",
                 "time": now()}, **(b.get("data") or {}))
    if b.get("alldata"):
        message = {"devSerial": imei, "serviceData": [{"serviceId": "alldata", "serviceData": data,
                                                       "eventTime": time.strftime("%Y%m%dT%H%M%SZ", time.gmtime())}]}
    else:
        message = dict(data, imei=imei, deviceId=str(device["id"]), productId=str(device["productId"]))
    return publish(s, topics(s, "Message"), message)


def publish(s, names, message):
    payload = json.dumps(message, ensure_ascii=False)
    try:
        for topic in names:
            mqtt_publish(s.broker, topic, payload)
            print("MQTT %s %s" % (topic, payload), flush=True)
    except OSError as e:
        raise Refuse(434645, "ERR_MQTT_COMMIT_MSG_FAIL: %s" % e)
    return {"topics": names, "message": message}


DEVICE_API = {"/device/alarm": device_alarm, "/device/data": device_data}


# ----- pages

def html_page(name, rows=None, head=None):
    body = "<h1>%s</h1>" % html.escape(name)
    if rows is not None:
        body += "<table border=1><tr>%s</tr>%s</table>" % ("".join("<th>%s</th>" % h for h in head), "".join(
            "<tr>%s</tr>" % "".join("<td>%s</td>" % html.escape(str(c)) for c in row) for row in rows))
    return ('<!DOCTYPE html><html><head><meta charset="utf-8"><title>%s</title></head><body>%s</body></html>'
            % (html.escape(name), body))


def web_page(s, path):
    name = os.path.basename(path)[:-len(".html")]
    if name == "devicelist":
        return html_page(name, [(d["name"], d["productId"], d["deviceId"], d["imei"], s.region_name(d))
                                for d in s.devices.values()], ("Name", "Product", "Serial", "IMEI", "Region"))
    if name == "allAlarmList":
        return html_page(name, [(a["alarmTime"], a["deviceName"], a["imei"], a["alarmContentOther"], a["region"],
                                 a["handleType"] or "") for a in s.alarms],
                         ("Time", "Device", "IMEI", "Alarm", "Region", "Handled"))
    return html_page(name)


class Handler(BaseHTTPRequestHandler):
    store = None

    def answer(self, status, body, ctype="application/json; charset=utf-8"):
        if isinstance(body, (dict, list)):
            body = json.dumps(body, ensure_ascii=False)
        body = body.encode() if isinstance(body, str) else body
        self.send_response(status)
        self.send_header("Content-Type", ctype)
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        self.wfile.write(body)
        self.line = "%s %s %s %d" % (self.client_address[0], self.command, self.path, status)

    def log_request(self, code="-", size="-"):
        pass

    def do_GET(self):
        s, path = self.store, urllib.parse.urlparse(self.path).path
        with s.lock:
            if path.startswith("/files/") and path[7:] in s.files:
                data, ctype = s.files[path[7:]]
                self.answer(200, data, ctype)
            elif path.startswith("/miscellaneous/") and path.endswith(".html"):
                self.answer(200, web_page(s, path), "text/html; charset=utf-8")
            else:
                self.answer(404, html_page("Not found"), "text/html; charset=utf-8")
        print(self.line, flush=True)

    def do_POST(self):
        s, path = self.store, urllib.parse.urlparse(self.path).path
        self.ip, self.key, self.file = self.client_address[0], REQUEST_KEYS.get(path, "status"), None
        raw = self.rfile.read(int(self.headers.get("Content-Length") or 0))
        code = 200
        with s.lock:
            try:
                ctype = self.headers.get("Content-Type", "")
                if ctype.startswith("multipart/form-data"):
                    self.file, body = multipart_file(ctype, raw), {}
                    if not self.file:
                        raise Refuse(434680, "ERR_The_parameter_cannot_be_empty: no part named file")
                else:
                    body = json.loads(raw or b"{}") or {}
                if path in DEVICE_API:
                    result = {"code": 200, "msg": "ok", "data": DEVICE_API[path](s, body, self)}
                elif path in API:
                    handler, needs_token = API[path]
                    user = self.signed_in() if needs_token else None
                    result = handler(s, body, user, self)
                    if not (isinstance(result, str) or path in ("/api/user/refreshToken", "/api/feedback/list")):
                        result = {"code": 200, "msg": "ok", "data": result}
                else:
                    code, result = 404, {"code": 404, "msg": "no such path"}
            except Refuse as e:
                result = {"code": e.code, "msg": e.msg}
            except (ValueError, TypeError, AttributeError) as e:
                result = {"code": 434671, "msg": "ERR_Parameter_error: %s" % e}
            except Exception as e:
                result = {"code": 434654, "msg": "ERR_Server_internal_exception: %r" % e}
            if isinstance(result, str):
                self.answer(code, result, "text/plain; charset=utf-8")
            else:
                self.answer(code, result)
        print("%s code=%s" % (self.line, result.get("code") if isinstance(result, dict) else 200), flush=True)

    def signed_in(self):
        self.token = (self.headers.get("Authorization") or "").replace("Bearer ", "").strip()
        uid, expiry = self.store.tokens.get(self.token, (None, 0))
        if uid is None or uid not in self.store.users:
            raise Refuse(434629, "ERR_TOKEN_WRONG_ERR")
        if time.time() > expiry:
            raise Refuse(434628, "ERR_TOKEN_TIME_OUT_ERR")
        return self.store.users[uid]


def multipart_file(ctype, raw):
    boundary = ctype.split("boundary=", 1)[-1].split(";")[0].strip().strip('"').encode()
    for part in raw.split(b"--" + boundary)[1:-1]:
        head, _, data = part[2:].partition(b"\r\n\r\n")
        headers = head.decode("utf-8", "replace").lower()
        if 'name="file"' in headers:
            filename = head.decode("utf-8", "replace").split('filename="', 1)[-1].split('"')[0] \
                if "filename=" in headers else "file"
            part_type = next((l.split(":", 1)[1].strip() for l in headers.split("\r\n")
                              if l.startswith("content-type:")), "application/octet-stream")
            return filename or "file", data[:-2] if data.endswith(b"\r\n") else data, part_type
    return None


def reading(value):
    try:
        return json.loads(value)
    except ValueError:
        return value


def send_device(argv):
    p = argparse.ArgumentParser(prog="server.py " + argv[0])
    p.add_argument("imei")
    p.add_argument("--host", default="127.0.0.1")
    p.add_argument("--port", type=int, default=8088)
    if argv[0] == "alarm":
        p.add_argument("--type", choices=sorted(ALARM_KINDS))
        p.add_argument("--sound", help="alarm, alarm_119, message or beep")
    else:
        p.add_argument("--alldata", action="store_true", help='send {"devSerial", "serviceData": [alldata]}')
        p.add_argument("values", nargs="*", help="key=value readings")
    a = p.parse_intermixed_args(argv[1:])
    body = {k: v for k, v in vars(a).items() if k in ("imei", "type", "sound", "alldata") and v}
    if argv[0] == "data":
        body["data"] = {k: reading(v) for k, v in (v.split("=", 1) for v in a.values)}
    req = urllib.request.Request("http://%s:%d/device/%s" % (a.host, a.port, argv[0]), json.dumps(body).encode(),
                                 {"Content-Type": "application/json"})
    answer = json.loads(urllib.request.urlopen(req).read())
    print(json.dumps(answer, ensure_ascii=False, indent=1))
    return 0 if answer.get("code") == 200 else 1


def main():
    if sys.argv[1:2] in (["alarm"], ["data"]):
        return send_device(sys.argv[1:])
    p = argparse.ArgumentParser(description="SmartFire cloud stand-in")
    p.add_argument("--host", default="127.0.0.1")
    p.add_argument("--port", type=int, default=8088)
    p.add_argument("--token-ttl", type=int, default=7200, help="seconds a token lives (default 2 h)")
    p.add_argument("--mqtt", default="127.0.0.1:1883", help="broker host:port to publish on")
    a = p.parse_args()
    sys.stdout.reconfigure(encoding="utf-8", errors="replace")
    host, _, port = a.mqtt.rpartition(":")
    Handler.store = Store(a.token_ttl, (host, int(port)))
    server = ThreadingHTTPServer((a.host, a.port), Handler)
    print("SmartFire cloud stand-in on http://%s:%d (account 13800000000 / demo@example.com, password 123456)"
          % (a.host, a.port), flush=True)
    try:
        server.serve_forever()
    except KeyboardInterrupt:
        pass


if __name__ == "__main__":
    sys.exit(main())
