#!/usr/bin/python3
"""Local stand-in for the race guide's servers (app package ch.belletro.tdr).

The app reads everything from three hosts that are not reachable here:
  gbo.appmaker.example      news JSON (/service/news/index), bottom RSS (/service/rss/bottom)
                            and pictures (partner thumbnails/ads, city and event pictures)
  mobile2.mapvendor.example the SQLite database (/tdr/data/database.sqlite) and the route
                            archive (/tdr/data/ressource.zip)
  www2.tracker.example      the live GPS tracker (/flash/xml.php)
This one server answers all of them by path (the Host header is ignored), building every
answer from the files in DATA_DIR at the time of the request:

  GET|HEAD /tdr/data/database.sqlite  SQLite file built with sqlite3 from DATA_DIR/database.sql
                                      (rebuilt into a temporary folder whenever that file
                                      changes); Last-Modified = mtime of database.sql (RFC 1123)
  GET /tdr/data/ressource.zip         zip made in memory from DATA_DIR/kml/*.kml (top level)
  POST|GET /service/news/index?id=N   {"news": [...]} from DATA_DIR/news.json ({"N": [...]})
  GET /service/rss/bottom             RSS 2.0 built from DATA_DIR/rss.json
  GET /flash/xml.php?action=list_races&race=R    <RUNNERS><RUNNER ID_POINT_INTERET NAME COLOR/>
  GET /flash/xml.php?action=get_position&race=R  <WPTS><WPT ID X Y/> (Swiss LV03 metres)
                                      both from DATA_DIR/tracker/R.json, re-read on every
                                      request (edit it while running to move the riders)
  GET|HEAD anything else              DATA_DIR/files/<path> if it exists, else 404
The XML/RSS/news endpoints answer POST the same way as GET (the app's clients use both).

Run (port 80 is what the app's URLs imply, so run as root):
  python3 stubs/server.py [DATA_DIR] [--port N]
DATA_DIR defaults to the "data" folder beside this script. Point the app's host names at
127.0.0.1 with stubs/hosts (e.g. java -Djdk.net.hosts.file=stubs/hosts ...). The server prints
"listening" on stdout once it accepts connections; Ctrl-C stops it.
"""

import argparse
import email.utils
import io
import json
import mimetypes
import os
import shutil
import signal
import sqlite3
import sys
import tempfile
import threading
import time
import urllib.parse
import xml.etree.ElementTree as ET
import zipfile
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer

DATABASE_PATH = "/tdr/data/database.sqlite"
KMZ_PATH = "/tdr/data/ressource.zip"
NEWS_PATH = "/service/news/index"
RSS_PATH = "/service/rss/bottom"
TRACKER_PATH = "/flash/xml.php"


def http_date(ts):
    return email.utils.formatdate(ts, usegmt=True)


class DatabaseBuilder:
    """Builds DATA_DIR/database.sql into an SQLite file in a private temporary folder."""

    def __init__(self, sql_path):
        self.sql_path = sql_path
        self.cache_dir = tempfile.mkdtemp(prefix="tdr-stub-db-")
        self.db_path = os.path.join(self.cache_dir, "database.sqlite")
        self.built_for = None  # (mtime_ns, size) of the SQL text that was built
        self.built_day = None  # local day of the build: date('now') in the data depends on it
        self.lock = threading.Lock()

    def get(self):
        """Return (path of the built database, mtime of the SQL file). Raises OSError if the
        SQL file is missing, sqlite3.Error if it does not run."""
        with self.lock:
            st = os.stat(self.sql_path)
            key = (st.st_mtime_ns, st.st_size)
            today = time.strftime("%Y-%m-%d")
            if key != self.built_for or today != self.built_day or not os.path.exists(self.db_path):
                with open(self.sql_path, encoding="utf-8") as f:
                    script = f.read()
                tmp = self.db_path + ".tmp"
                if os.path.exists(tmp):
                    os.remove(tmp)
                conn = sqlite3.connect(tmp)
                try:
                    conn.executescript(script)
                    conn.commit()
                finally:
                    conn.close()
                os.replace(tmp, self.db_path)
                self.built_for = key
                self.built_day = today
                log("built %s from %s" % (self.db_path, self.sql_path))
            return self.db_path, st.st_mtime

    def cleanup(self):
        shutil.rmtree(self.cache_dir, ignore_errors=True)


def log(message):
    sys.stderr.write("[%s] %s\n" % (time.strftime("%H:%M:%S"), message))
    sys.stderr.flush()


def xml_bytes(root):
    return ET.tostring(root, encoding="utf-8", xml_declaration=True)


class Handler(BaseHTTPRequestHandler):
    server_version = "TdrStub/1.0"
    data_dir = None
    database = None

    def log_message(self, fmt, *args):
        log("%s %s" % (self.address_string(), fmt % args))

    def log_error(self, fmt, *args):
        pass  # the request line with its status code is logged anyway

    # ---------------------------------------------------------------- dispatch
    def do_GET(self):
        self.dispatch(head=False)

    def do_HEAD(self):
        self.dispatch(head=True)

    def do_POST(self):
        length = int(self.headers.get("Content-Length") or 0)
        if length > 0:
            self.rfile.read(length)  # request body is not used
        self.dispatch(head=False)

    def dispatch(self, head):
        parsed = urllib.parse.urlsplit(self.path)
        path = urllib.parse.unquote(parsed.path)
        query = urllib.parse.parse_qs(parsed.query)
        try:
            if path == DATABASE_PATH:
                self.serve_database(head)
            elif path == KMZ_PATH:
                self.serve_zip(head)
            elif path == NEWS_PATH:
                self.serve_news(query, head)
            elif path == RSS_PATH:
                self.serve_rss(head)
            elif path == TRACKER_PATH:
                self.serve_tracker(query, head)
            else:
                self.serve_file(path, head)
        except (OSError, ValueError, sqlite3.Error, ET.ParseError) as e:
            log("error on %s: %r" % (self.path, e))
            self.send_error(500, "stub server error: %s" % e)

    def reply(self, body, ctype, head, last_modified=None, status=200):
        self.send_response(status)
        self.send_header("Content-Type", ctype)
        self.send_header("Content-Length", str(len(body)))
        if last_modified is not None:
            self.send_header("Last-Modified", http_date(last_modified))
        self.end_headers()
        if not head:
            self.wfile.write(body)

    def data(self, *parts):
        return os.path.join(self.data_dir, *parts)

    # ---------------------------------------------------------------- endpoints
    def serve_database(self, head):
        try:
            db_path, mtime = self.database.get()
        except FileNotFoundError:
            self.send_error(404, "no database.sql in data folder")
            return
        with open(db_path, "rb") as f:
            body = f.read()
        self.reply(body, "application/x-sqlite3", head, last_modified=mtime)

    def serve_zip(self, head):
        kml_dir = self.data("kml")
        names = sorted(n for n in os.listdir(kml_dir) if n.lower().endswith(".kml")) \
            if os.path.isdir(kml_dir) else []
        buf = io.BytesIO()
        newest = None
        with zipfile.ZipFile(buf, "w", zipfile.ZIP_DEFLATED) as zf:
            for name in names:
                full = os.path.join(kml_dir, name)
                if os.path.isfile(full):
                    zf.write(full, arcname=name)
                    mtime = os.path.getmtime(full)
                    newest = mtime if newest is None else max(newest, mtime)
        self.reply(buf.getvalue(), "application/zip", head, last_modified=newest)

    def serve_news(self, query, head):
        feed_id = (query.get("id") or [""])[0]
        news = []
        path = self.data("news.json")
        if os.path.isfile(path):
            with open(path, encoding="utf-8") as f:
                feeds = json.load(f)
            news = feeds.get(feed_id, [])
        body = json.dumps({"news": news}, ensure_ascii=False).encode("utf-8")
        self.reply(body, "application/json; charset=utf-8", head)

    def serve_rss(self, head):
        with open(self.data("rss.json"), encoding="utf-8") as f:
            feed = json.load(f)
        rss = ET.Element("rss", version="2.0")
        channel = ET.SubElement(rss, "channel")
        for key in ("title", "link", "description"):
            ET.SubElement(channel, key).text = str(feed.get(key, ""))
        for item in feed.get("items", []):
            el = ET.SubElement(channel, "item")
            for key in ("title", "link", "description"):
                ET.SubElement(el, key).text = str(item.get(key, ""))
            if item.get("pubDate"):
                ET.SubElement(el, "pubDate").text = str(item["pubDate"])
        self.reply(xml_bytes(rss), "application/rss+xml; charset=utf-8", head)

    def serve_tracker(self, query, head):
        action = (query.get("action") or [""])[0]
        race = (query.get("race") or [""])[0]
        if action not in ("list_races", "get_position"):
            self.send_error(400, "unknown action %r" % action)
            return
        race_data = {}
        path = self.data("tracker", race + ".json")
        if os.path.isfile(path):
            with open(path, encoding="utf-8") as f:
                race_data = json.load(f)
        if action == "list_races":
            root = ET.Element("RUNNERS", RACE=race)
            for r in race_data.get("runners", []):
                ET.SubElement(root, "RUNNER", ID_POINT_INTERET=str(r["id"]),
                              NAME=str(r.get("name", "")), COLOR=str(r.get("color", "0x000000")))
        else:
            root = ET.Element("WPTS", RACE=race)
            for p in race_data.get("positions", []):
                ET.SubElement(root, "WPT", ID=str(p["id"]), X=str(p["x"]), Y=str(p["y"]))
        self.reply(xml_bytes(root), "text/xml; charset=utf-8", head)

    def serve_file(self, path, head):
        full = self.data("files", path.lstrip("/"))
        if not os.path.isfile(full):
            self.send_error(404, "not found")
            return
        with open(full, "rb") as f:
            body = f.read()
        ctype = mimetypes.guess_type(full)[0] or "application/octet-stream"
        self.reply(body, ctype, head, last_modified=os.path.getmtime(full))


def main():
    here = os.path.dirname(os.path.abspath(__file__))
    parser = argparse.ArgumentParser(description="Stand-in for the race guide's servers.")
    parser.add_argument("data_dir", nargs="?", default=os.path.join(here, "data"),
                        help="data folder (default: data/ beside this script)")
    parser.add_argument("--port", type=int, default=80, help="port to listen on (default 80)")
    args = parser.parse_args()

    data_dir = os.path.abspath(args.data_dir)
    if not os.path.isdir(data_dir):
        parser.error("data folder not found: %s" % data_dir)

    database = DatabaseBuilder(os.path.join(data_dir, "database.sql"))
    Handler.data_dir = data_dir
    Handler.database = database

    ThreadingHTTPServer.allow_reuse_address = True
    ThreadingHTTPServer.daemon_threads = True
    httpd = ThreadingHTTPServer(("127.0.0.1", args.port), Handler)
    signal.signal(signal.SIGTERM, lambda signum, frame: sys.exit(0))
    log("serving %s on port %d" % (data_dir, args.port))
    print("listening", flush=True)
    try:
        httpd.serve_forever()
    except (KeyboardInterrupt, SystemExit):
        pass
    finally:
        httpd.server_close()
        database.cleanup()


if __name__ == "__main__":
    main()
