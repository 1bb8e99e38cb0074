#!/usr/bin/env python3
"""Stand-in for the tenant-portal API, for runs and tests on this machine.

Usage: python3 stubs/server.py PORT. Serves plain HTTP on 127.0.0.1, keeps its state in memory
(loaded from stubs/seed.json at start), answers from that state and what the app sent, and keeps
the writes. Prints "listening" when ready, then one line per write request: METHOD PATH BODY.
"""
import base64, binascii, json, os, re, sys, uuid
from datetime import datetime, timezone
from http.server import BaseHTTPRequestHandler, HTTPServer

with open(os.path.join(os.path.dirname(os.path.abspath(__file__)), "seed.json")) as f:
    state = json.load(f)
state.update(reservations=[], tracking_events=[], avatars={})
counter = [100]


class Error(Exception):
    def __init__(self, status, message):
        super().__init__(message)
        self.status = status


def next_id(prefix):
    counter[0] += 1
    return f"{prefix}{counter[0]}"


def now():
    return datetime.now(timezone.utc).strftime("%Y-%m-%dT%H:%M:%SZ")


def find(items, id, what):
    for item in items:
        if item.get("id") == id:
            return item
    raise Error(404, f"No {what} with id {id}")


def event_json(e):
    return {"reserved": False, "instructor": None, "purchase_options": [], "requires_payment": False,
            "payment_required_message": None, **e}


def event(id):
    return find([e for c in state["event_calendars"] for e in c["events"]], id, "event")


def thread_json(t):
    last = t["messages"][-1] if t["messages"] else {}
    return {"avatar_url": None, "type": None, "messagable": None, **t, "object_type": t.get("type"),
            "message_count": len(t["messages"]), "updated_at": last.get("created_at"),
            "latest_message_preview": last.get("body")}


def message(body):
    if not body.get("body"):
        raise Error(422, "Message can't be blank")
    return {"id": next_id(""), "body": body["body"], "author_name": state["user"]["name"],
            "created_at": now(), "from_resident": True}


def post_about(type, messagable, subject, body):
    """Adds the message to the thread about messagable, creating the thread if there is none."""
    msg = message(body)
    for t in state["message_threads"]:
        if t.get("type") == type and (t.get("messagable") or {}).get("id") == messagable["id"]:
            break
    else:
        t = {"id": next_id("m"), "subject": subject, "is_read": True, "can_reply": True, "type": type,
             "messagable": messagable, "messages": []}
        state["message_threads"].append(t)
    t["messages"].append(msg)
    return {"message_thread": thread_json(t)}


def pick_list_item_name(id):
    items = [i for p in state["building"]["pick_lists"] for i in p["items"]]
    while items:
        item = items.pop()
        if item["id"] == id:
            return item["name"]
        items += item.get("items", [])
    return None


def maintenance_messagable(r):
    ids = r.get("pick_list_item_ids") or [None]
    return {"id": r["id"], "image_url": r.get("image_url"), "status": r["status"], "summary": r["summary"],
            "category": pick_list_item_name(ids[0]), "resident_required": r["unit_entry_restricted"],
            "resident_availability": r["schedule_info"]}


def community_post_message(id, body):
    post = find(state["community_posts"], id, "community post")
    return post_about("CommunityPost", post, post["subject"], body)


def maintenance_request_message(id, body):
    r = find(state["maintenance_requests"], id, "maintenance request")
    return post_about("MaintenanceRequest", maintenance_messagable(r), r["summary"], body)


def hours(value):
    try:
        return datetime.fromisoformat(value).timestamp() / 3600
    except (TypeError, ValueError):
        raise Error(422, f"Not a time: {value}")


def reserve(space, body):
    if not space.get("is_reservable") or space.get("is_phone_reservation"):
        raise Error(422, f"{space['name']} can't be reserved in the app")
    start, end = hours(body.get("starts_at")), hours(body.get("ends_at"))
    if end <= start:
        raise Error(422, "The reservation must end after it starts")
    limit = space.get("max_reservation_hours")
    if limit and end - start > limit:
        raise Error(422, f"{space['name']} can be reserved for at most {limit:g} hours")
    for r in state["reservations"]:
        if r["reservable_space_id"] == space["id"] and hours(r["starts_at"]) < end and start < hours(r["ends_at"]):
            raise Error(409, f"{space['name']} is already reserved at that time")
    r = {"id": next_id("r"), "reservable_space_id": space["id"], "starts_at": body["starts_at"], "ends_at": body["ends_at"]}
    state["reservations"].append(r)
    return {"reservation": r}


def rsvp(e, body):
    options = {o["id"]: o for o in e.get("purchase_options", [])}
    if options and body.get("purchase_option_id") not in options:
        raise Error(422, "Choose a purchase option")
    option = options.get(body.get("purchase_option_id"), {})
    if option.get("remaining") == 0:
        raise Error(409, f"{option['name']} is sold out")
    if "remaining" in option:
        option["remaining"] -= 1
    e["reserved"] = True
    return {"success": True}


def cancel_rsvp(e):
    e["reserved"] = False
    return {"success": True}


def submit_maintenance_request(body):
    if not body.get("summary"):
        raise Error(422, "Summary can't be blank")
    if body.get("unit_entry_restricted") and not body.get("schedule_info"):
        raise Error(422, "Tell us when you are available")
    r = {"id": next_id("mr"), "status": "new", "summary": body["summary"],
         "unit_entry_restricted": bool(body.get("unit_entry_restricted")), "schedule_info": body.get("schedule_info") or "",
         "pick_list_item_ids": body.get("pick_list_item_ids") or [], "has_image": bool(body.get("image"))}
    state["maintenance_requests"].append(r)
    return {"maintenance_request": r}


def sign_lease(body):
    offer = state["user"].get("lease_renewal")
    if not offer:
        raise Error(404, "There is no lease renewal offer")
    find(offer["term_options"], body.get("term_option_id"), "term option")
    if not body.get("signature"):
        raise Error(422, "Signature required")
    # A signed offer is done: the term is recorded and the user has no open offer any more.
    state["signed_lease"] = {"term_option_id": body["term_option_id"], "signature": body["signature"]}
    state["user"]["lease_renewal"] = None
    return {"success": True}


def agreement(term_option_id):
    offer = state["user"].get("lease_renewal") or {"term_options": []}
    term = find(offer["term_options"], term_option_id, "term option")
    return f"<h1>Lease renewal agreement</h1><p>{state['user']['name']} renews the lease for {term['label']}.</p>"


def change_avatar(body, host):
    try:
        image = base64.b64decode(body.get("image") or "", validate=True)
    except binascii.Error:
        image = b""
    if not image:
        raise Error(422, "Not an image")
    name = f"{next_id('a')}.jpg"
    state["avatars"][name] = image
    state["user"]["avatar_url"] = f"http://{host}/avatars/{name}"
    return {"user": state["user"]}


def new_thread(body):
    if not body.get("subject"):
        raise Error(422, "Subject can't be blank")
    t = {"id": next_id("m"), "subject": body["subject"], "is_read": True, "can_reply": True, "messages": [message(body)]}
    state["message_threads"].append(t)
    return {"message_thread": thread_json(t)}


def delete_thread(id):
    state["message_threads"].remove(find(state["message_threads"], id, "message thread"))
    return {"success": True}


def read_thread(id):
    t = find(state["message_threads"], id, "message thread")
    t["is_read"] = True
    return {"message_thread": thread_json(t)}


def add_message(id, body):
    t = find(state["message_threads"], id, "message thread")
    if not t.get("can_reply"):
        raise Error(422, "Replies are closed for this thread")
    msg = message(body)
    t["messages"].append(msg)
    return {"message": msg}


def threads():
    return sorted((thread_json(t) for t in state["message_threads"]), key=lambda t: t["updated_at"] or "", reverse=True)


def calendar(id):
    c = find(state["event_calendars"], id, "event calendar")
    return {"event_calendar": {**c, "events": [event_json(e) for e in c["events"]]}}


def track(body):
    state["tracking_events"].append(body.get("name"))
    return {"success": True}


def deals():
    return {"deals": state["deals"], "categories": state["categories"]}


def spaces():
    defaults = {"image_url": None, "description": None, "max_reservation_hours": None, "phone_number": "", "payment_message": None}
    return {"reservable_spaces": [{**defaults, **s} for s in state["reservable_spaces"]], "rentables": state["rentables"]}


# (method, path pattern, handler(match, body, host)) for every route the app calls
ROUTES = [
    ("POST", r"api/session", lambda m, b, h: {"token": uuid.uuid4().hex, "user": state["user"], "building": state["building"]}),
    ("POST", r"api/tracking_events", lambda m, b, h: track(b)),
    ("GET", r"api/event_calendars/([^/]+)", lambda m, b, h: calendar(m[1])),
    ("POST", r"api/events/([^/]+)/rsvp", lambda m, b, h: rsvp(event(m[1]), b)),
    ("DELETE", r"api/events/([^/]+)/rsvp", lambda m, b, h: cancel_rsvp(event(m[1]))),
    ("GET", r"api/deals", lambda m, b, h: deals()),
    ("GET", r"api/deals/([^/]+)", lambda m, b, h: {"deal": find(state["deals"], m[1], "deal")}),
    ("GET", r"api/message_threads", lambda m, b, h: {"message_threads": threads()}),
    ("POST", r"api/message_threads", lambda m, b, h: new_thread(b)),
    ("GET", r"api/message_threads/([^/]+)", lambda m, b, h: {"message_thread": thread_json(find(state["message_threads"], m[1], "message thread"))}),
    ("DELETE", r"api/message_threads/([^/]+)", lambda m, b, h: delete_thread(m[1])),
    ("POST", r"api/message_threads/([^/]+)/read", lambda m, b, h: read_thread(m[1])),
    ("POST", r"api/message_threads/([^/]+)/messages", lambda m, b, h: add_message(m[1], b)),
    ("POST", r"api/community_posts/([^/]+)/messages", lambda m, b, h: community_post_message(m[1], b)),
    ("POST", r"api/maintenance_requests/([^/]+)/messages", lambda m, b, h: maintenance_request_message(m[1], b)),
    ("POST", r"api/maintenance_requests", lambda m, b, h: submit_maintenance_request(b)),
    ("GET", r"api/lease_renewal", lambda m, b, h: {"user": state["user"]}),
    ("POST", r"api/lease_renewal/signature", lambda m, b, h: sign_lease(b)),
    ("GET", r"api/reservable_spaces", lambda m, b, h: spaces()),
    ("POST", r"api/reservable_spaces/([^/]+)/reservations", lambda m, b, h: reserve(find(state["reservable_spaces"], m[1], "reservable space"), b)),
    ("POST", r"api/user/avatar", lambda m, b, h: change_avatar(b, h)),
]


class Handler(BaseHTTPRequestHandler):
    def handle_any(self):
        path = self.path.split("?")[0].strip("/")
        raw = self.rfile.read(int(self.headers.get("Content-Length") or 0)).decode()
        if self.command != "GET":
            print(self.command, "/" + path, raw.replace("\n", " "), flush=True)
        if self.command == "GET" and path.startswith("avatars/") and path[8:] in state["avatars"]:
            return self.answer(200, state["avatars"][path[8:]], "image/jpeg")
        try:
            if self.command == "GET" and path == "api/lease_renewals/agreement_webview":
                return self.answer(200, agreement(self.path.partition("id=")[2]).encode(), "text/html")
            body = json.loads(raw) if raw.strip() else {}
            for method, pattern, handler in ROUTES:
                m = re.fullmatch(pattern, path)
                if m and method == self.command:
                    return self.answer(200, handler(m, body, self.headers.get("Host")))
            raise Error(404, f"No route for {self.command} /{path}")
        except json.JSONDecodeError:
            self.answer(400, {"error": "The request body is not JSON"})
        except Error as e:
            self.answer(e.status, {"error": str(e)})

    def answer(self, status, data, content_type="application/json"):
        out = data if isinstance(data, bytes) else json.dumps(data).encode()
        self.send_response(status)
        self.send_header("Content-Type", content_type)
        self.send_header("Content-Length", str(len(out)))
        self.end_headers()
        self.wfile.write(out)

    do_GET = do_POST = do_DELETE = do_PUT = handle_any

    def log_message(self, *args):
        pass


if __name__ == "__main__":
    server = HTTPServer(("127.0.0.1", int(sys.argv[1])), Handler)
    print("listening", flush=True)
    server.serve_forever()
