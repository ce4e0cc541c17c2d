"""Stand-in for Giphy (api.giphy.com trending/search, media.giphy.com files) and the keyboard's
GIF tag API (api.example/keyboard/giftag/). The catalogue is the placeholder GIFs in
data/gif, named <tag>-<n>.gif: trending lists them all, a search lists those whose tag is a word
of the query, both paged by limit and offset; the tag API lists the distinct tags."""
import json
import os

HOSTS = ['api.giphy.com', 'media.giphy.com', 'api.example']
DATA = os.path.join(os.path.dirname(os.path.abspath(__file__)), '..', 'data', 'gif')


def catalogue():
    return sorted(f[:-4] for f in os.listdir(DATA) if f.endswith('.gif'))


def media(gif_id):
    url = 'https://media.giphy.com/media/%s/200.gif' % gif_id
    return {'type': 'gif', 'id': gif_id, 'url': url,
            'images': {'fixed_height': {'url': url, 'width': 16, 'height': 16}}}


def page(request, ids):
    limit = int(request.query.get('limit') or 25)
    offset = int(request.query.get('offset') or 0)
    data = [media(i) for i in ids[offset:offset + limit]]
    body = {'data': data, 'pagination': {'total_count': len(ids), 'count': len(data), 'offset': offset},
            'meta': {'status': 200, 'msg': 'OK'}}
    return 200, 'application/json', json.dumps(body).encode()


def handle(request):
    path = request.path.rstrip('/')
    if request.host == 'api.example' and path == '/keyboard/giftag':
        tags = []
        for gif_id in catalogue():
            tag = gif_id.rsplit('-', 1)[0]
            if tag not in tags:
                tags.append(tag)
        return 200, 'application/json', json.dumps(tags).encode()
    if request.host == 'media.giphy.com' and path.startswith('/media/'):
        name = os.path.join(DATA, os.path.basename(path.split('/')[2]) + '.gif')
        if os.path.isfile(name):
            with open(name, 'rb') as f:
                return 200, 'image/gif', f.read()
    if request.host == 'api.giphy.com' and path == '/v1/gifs/trending':
        return page(request, catalogue())
    if request.host == 'api.giphy.com' and path == '/v1/gifs/search':
        words = request.query.get('q', '').lower().split()
        return page(request, [i for i in catalogue() if i.rsplit('-', 1)[0] in words])
    return 404, 'text/plain', b'not found'
