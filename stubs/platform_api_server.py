#!/usr/bin/env python3
"""Stand-in for the media platform's API, not that API: a small local server that answers the
calls the SDK makes (vertical playlist with its cursors, media and live configs, live now-playing,
reels analytics) from a JSON data file, for trying the SDK on this machine. Python 3 standard
library only; listens on 127.0.0.1.

  GET  /playlist/<id>[?size=N][&lastItem=X | &startFrom=X | &beforeItem=X]
  GET  /video/<id>.json?player=<playerId>        media config
  GET  /live-stream/<id>.json?player=<playerId>  live media config
  GET  /live-stream/<id>/now-playing             {"song", "artist", "poster"}
  POST /analytics/reels  {"events": [...]}       each event printed on one line
"""
import argparse
import json
import os
import re
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlsplit

# Keys of a data entry that belong to the playlist item or now-playing, not to the config.
ITEM_KEYS = ("episodeId", "accessToken", "contentDetail", "isLocked", "isLiked", "nowPlaying")
WINDOW_BEFORE = 2  # items a startFrom window shows before the requested one
DATA = {}


def config(kind, media_id):
    entry = DATA.get(kind, {}).get(media_id)
    if entry is None:
        return None
    body = dict(DATA.get("defaults", {}))
    body.update({k: v for k, v in entry.items() if k not in ITEM_KEYS})
    return body


def playlist(playlist_id, query):
    ids = DATA.get("playlists", {}).get(playlist_id)
    if ids is None:
        return None
    size = int(query.get("size", "5"))
    start, first = 0, 0
    for cursor in ("lastItem", "startFrom", "beforeItem"):
        if cursor in query:
            if query[cursor] not in ids:
                return None
            pos = ids.index(query[cursor])
            if cursor == "lastItem":
                first = pos + 1
            elif cursor == "startFrom":
                first = max(0, pos - WINDOW_BEFORE)
                start = pos - first
                size += start
            else:
                first = max(0, pos - size)
                size = pos - first
            break
    medias = []
    for i, mid in enumerate(ids[first:first + size], first):
        entry = DATA["video"][mid]
        medias.append({
            "id": mid, "episodeId": entry.get("episodeId"), "title": entry.get("title"),
            "thumbnail": entry.get("poster"), "accessToken": entry.get("accessToken"),
            "description": entry.get("description"), "contentDetail": entry.get("contentDetail"),
            "order": i + 1, "isLocked": entry.get("isLocked", False),
            "isLiked": entry.get("isLiked", False)})
    return {"medias": medias, "total": len(ids), "startIndex": start, "hasPrevious": first > 0}


class Handler(BaseHTTPRequestHandler):
    def answer(self, status, body):
        data = json.dumps(body).encode()
        self.send_response(status)
        self.send_header("Content-Type", "application/json")
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        self.wfile.write(data)

    def do_GET(self):
        url = urlsplit(self.path)
        path = re.sub("/+", "/", url.path)
        query = {k: v[0] for k, v in parse_qs(url.query).items()}
        body = None
        m = re.fullmatch(r"/playlist/([^/]+)", path)
        if m:
            body = playlist(m.group(1), query)
        m = re.fullmatch(r"/(video|live-stream)/([^/]+)\.json", path)
        if m:
            body = config(m.group(1), m.group(2))
        m = re.fullmatch(r"/live-stream/([^/]+)/now-playing", path)
        if m:
            body = DATA.get("live-stream", {}).get(m.group(1), {}).get("nowPlaying")
        if body is None:
            return self.answer(404, {"error": "not found"})
        self.answer(200, body)

    def do_POST(self):
        if re.sub("/+", "/", urlsplit(self.path).path) != "/analytics/reels":
            return self.answer(404, {"error": "not found"})
        try:
            length = int(self.headers.get("Content-Length", 0))
            events = json.loads(self.rfile.read(length) or b"{}").get("events", [])
        except (ValueError, AttributeError):
            return self.answer(400, {"error": "bad JSON"})
        for event in events:
            print("analytics:", json.dumps(event), flush=True)
        self.answer(200, {"received": len(events)})


def main():
    here = os.path.dirname(os.path.abspath(__file__))
    parser = argparse.ArgumentParser(description="Stand-in for the media platform's API (local).")
    parser.add_argument("--port", type=int, default=8080)
    parser.add_argument("--data", default=os.path.join(here, "platform_api_data.json"))
    args = parser.parse_args()
    server = ThreadingHTTPServer(("127.0.0.1", args.port), Handler)
    base = "http://127.0.0.1:%d" % server.server_address[1]
    with open(args.data, encoding="utf-8") as f:
        # Source and poster URLs in the data are written "{base}/..." and point at this server.
        DATA.update(json.loads(f.read().replace("{base}", base)))
    print("Platform API stand-in on %s (data: %s)" % (base, args.data), flush=True)
    try:
        server.serve_forever()
    except KeyboardInterrupt:
        pass


if __name__ == "__main__":
    main()
