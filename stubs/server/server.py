#!/usr/bin/env python3
"""Stand-in for the remote hosts the app names (analytics, app promotion, theme API, image hosts,
GIF tags, Giphy, feedback): none of them can be reached here. The JVM's proxy settings point at
this server; it answers plain requests by their absolute URL's host and path, and https ones
through CONNECT with a certificate it makes at start (written to --cert-dir, with a JKS trust
store the run points javax.net.ssl.trustStore at). Each module in handlers/ serves a few hosts:
HOSTS = [...] and handle(request) -> (status, content_type, body bytes).
Usage: server.py [--port 8899] [--cert-dir DIR]
"""
import argparse
import importlib
import os
import pkgutil
import socket
import socketserver
import ssl
import subprocess
import sys
import threading
import urllib.parse
from http.server import BaseHTTPRequestHandler

HERE = os.path.dirname(os.path.abspath(__file__))
sys.path.insert(0, HERE)

ROUTES = {}


def load_handlers():
    import handlers
    for info in pkgutil.iter_modules(handlers.__path__):
        module = importlib.import_module('handlers.' + info.name)
        for host in getattr(module, 'HOSTS', []):
            ROUTES[host] = module


class Request(object):
    def __init__(self, method, host, path, query, headers, body):
        self.method = method
        self.host = host
        self.path = path
        self.query = query          # dict of name -> first value
        self.headers = headers
        self.body = body


def make_cert(cert_dir):
    os.makedirs(cert_dir, exist_ok=True)
    key = os.path.join(cert_dir, 'stub.key')
    cert = os.path.join(cert_dir, 'stub.crt')
    store = os.path.join(cert_dir, 'truststore.jks')
    names = ','.join('DNS:' + h for h in sorted(ROUTES)) or 'DNS:localhost'
    if not os.path.exists(cert):
        subprocess.run(['openssl', 'req', '-x509', '-newkey', 'rsa:2048', '-nodes', '-days', '30',
                        '-subj', '/CN=stub-server', '-addext', 'subjectAltName=' + names,
                        '-keyout', key, '-out', cert], check=True, capture_output=True)
    if not os.path.exists(store):
        subprocess.run(['keytool', '-importcert', '-noprompt', '-alias', 'stub', '-file', cert,
                        '-keystore', store, '-storepass', 'changeit', '-storetype', 'JKS'],
                       check=True, capture_output=True)
    context = ssl.SSLContext(ssl.PROTOCOL_TLS_SERVER)
    context.load_cert_chain(cert, key)
    return context


class Handler(BaseHTTPRequestHandler):
    protocol_version = 'HTTP/1.1'
    tls_context = None
    tunnel_host = None

    def log_message(self, fmt, *args):
        sys.stderr.write('stub-server: %s\n' % (fmt % args))

    def do_CONNECT(self):
        host = self.path.split(':')[0]
        self.send_response(200, 'Connection established')
        self.end_headers()
        self.wfile.flush()
        conn = self.tls_context.wrap_socket(self.connection, server_side=True)
        inner = type('TunnelHandler', (Handler,), {'tunnel_host': host})
        inner(conn, self.client_address, self.server)
        self.close_connection = True

    def dispatch(self):
        if self.tunnel_host:
            host = self.tunnel_host
            url = urllib.parse.urlsplit(self.path)
        else:
            url = urllib.parse.urlsplit(self.path)
            host = url.hostname or self.headers.get('Host', '').split(':')[0]
        length = int(self.headers.get('Content-Length') or 0)
        body = self.rfile.read(length) if length else b''
        query = {k: v[0] for k, v in urllib.parse.parse_qs(url.query, keep_blank_values=True).items()}
        module = ROUTES.get(host)
        if module is None:
            status, ctype, data = 404, 'text/plain', b'unknown host ' + host.encode()
        else:
            try:
                status, ctype, data = module.handle(
                    Request(self.command, host, url.path, query, self.headers, body))
            except Exception as e:  # a broken handler answers 500, the server goes on
                status, ctype, data = 500, 'text/plain', repr(e).encode()
        self.send_response(status)
        self.send_header('Content-Type', ctype)
        self.send_header('Content-Length', str(len(data)))
        self.end_headers()
        self.wfile.write(data)

    do_GET = do_POST = do_PUT = dispatch


class Server(socketserver.ThreadingMixIn, socketserver.TCPServer):
    allow_reuse_address = True
    daemon_threads = True


def main():
    parser = argparse.ArgumentParser()
    parser.add_argument('--port', type=int, default=8899)
    parser.add_argument('--cert-dir', default=os.path.join(HERE, '..', '..', 'target', 'stub-server'))
    args = parser.parse_args()
    load_handlers()
    Handler.tls_context = make_cert(args.cert_dir)
    server = Server(('127.0.0.1', args.port), Handler)
    print('stub-server: listening on 127.0.0.1:%d for %s' % (args.port, ', '.join(sorted(ROUTES))), flush=True)
    server.serve_forever()


if __name__ == '__main__':
    main()
