"""Stand-in for the feedback API (api.sample-vendor.example/feedback/add_feedback): takes the
multipart POST (email, content, picture files) and keeps what arrived, fields and file sizes, in
memory; GET /feedback/received lists it as JSON so a run can show it."""
import json
import sys
from email.parser import BytesParser
from email.policy import HTTP

HOSTS = ['api.sample-vendor.example']

RECEIVED = []


def parse(content_type, body):
    msg = BytesParser(policy=HTTP).parsebytes(
        b'Content-Type: ' + content_type.encode() + b'\r\n\r\n' + body)
    fields, files = {}, []
    for part in msg.iter_parts():
        name = part.get_param('name', header='content-disposition')
        data = part.get_payload(decode=True) or b''
        if part.get_filename() is None:
            fields[name] = data.decode('utf-8', 'replace')
        else:
            files.append({'field': name, 'name': part.get_filename(), 'size': len(data)})
    return {'fields': fields, 'files': files}


def handle(request):
    if request.path == '/feedback/add_feedback' and request.method == 'POST':
        ctype = request.headers.get('Content-Type', '')
        if not ctype.startswith('multipart/form-data'):
            return 400, 'application/json', b'{"code":1,"msg":"multipart expected"}'
        entry = parse(ctype, request.body)
        RECEIVED.append(entry)
        sys.stderr.write('stub-server: feedback %s\n' % json.dumps(entry))
        return 200, 'application/json', b'{"code":0,"msg":"ok"}'
    if request.path == '/feedback/received' and request.method == 'GET':
        return 200, 'application/json', json.dumps(RECEIVED, indent=1).encode()
    return 404, 'text/plain', b'not found'
