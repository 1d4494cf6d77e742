#!/usr/bin/env python3
"""Stand-in for the update server updates.example: a tiny HTTP server that answers
GET .../paintupd.ini with the file paintupd.ini beside this script, without its ';' comment
lines. The editor keeps its URL http://updates.example/paintupd.ini; started with Java's
http.proxyHost/http.proxyPort pointing here (see README.md), its request comes here as a
proxy request. Anything else gets 404.

    python3 stubs/update/server.py [port]      (default 8089, on 127.0.0.1; Ctrl+C stops it)
"""
import os
import sys
from http.server import BaseHTTPRequestHandler, HTTPServer
from urllib.parse import urlsplit

UPDATE_FILE = os.path.join(os.path.dirname(os.path.abspath(__file__)), "paintupd.ini")


class UpdateHandler(BaseHTTPRequestHandler):
    def do_GET(self):
        if not urlsplit(self.path).path.endswith("/paintupd.ini"):
            self.send_error(404)
            return
        with open(UPDATE_FILE, "rb") as f:
            body = b"".join(line for line in f if not line.startswith(b";"))
        self.send_response(200)
        self.send_header("Content-Type", "text/plain")
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        self.wfile.write(body)


if __name__ == "__main__":
    port = int(sys.argv[1]) if len(sys.argv) > 1 else 8089
    print("update stand-in on 127.0.0.1:%d" % port, flush=True)
    HTTPServer(("127.0.0.1", port), UpdateHandler).serve_forever()
