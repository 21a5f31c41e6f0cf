#!/usr/bin/env python3
"""Pins the resource ids that the first commit's R files give (src/main/ids), so that aapt's R keeps them.

Usage: pin_ids.py <out res dir> <res dir>...
Writes <out>/values/public.xml with a <public> entry for every name that the res dirs define and the R files give;
aapt refuses a public entry for a name that is not defined, so the other names are left out.
"""
import os
import re
import sys
import xml.etree.ElementTree as ET

IDS_DIR = os.path.join(os.path.dirname(os.path.abspath(__file__)), '..', 'src', 'main', 'ids')
ANDROID_NS = '{http://schemas.android.com/apk/res/android}'
VALUE_TAGS = {'string': 'string', 'color': 'color', 'dimen': 'dimen', 'style': 'style', 'integer': 'integer',
              'bool': 'bool', 'array': 'array', 'string-array': 'array', 'integer-array': 'array',
              'plurals': 'plurals', 'drawable': 'drawable', 'fraction': 'fraction'}


def given_ids():
    ids = {}
    for root, _, files in os.walk(IDS_DIR):
        for name in files:
            cls = None
            with open(os.path.join(root, name)) as f:
                for line in f:
                    m = re.search(r'static final class (\w+)', line)
                    if m:
                        cls = m.group(1)
                        continue
                    m = re.search(r'static final int (\w+)\s*=\s*(0x[0-9a-fA-F]+|\d+)\s*;', line)
                    if m and cls and cls != 'styleable':
                        ids[(cls, m.group(1))] = int(m.group(2), 0)
    return ids


def defined_names(res_dirs):
    names = set()
    for res in res_dirs:
        if not os.path.isdir(res):
            continue
        for folder in os.listdir(res):
            kind = folder.split('-')[0]
            path = os.path.join(res, folder)
            for name in os.listdir(path):
                file = os.path.join(path, name)
                if kind != 'values':
                    names.add((kind, name.split('.')[0]))
                if not name.endswith('.xml'):
                    continue
                tree = ET.parse(file).getroot()
                if kind == 'values':
                    for item in tree:
                        tag, res_name = item.tag, item.get('name')
                        if tag in VALUE_TAGS:
                            names.add((VALUE_TAGS[tag], res_name))
                        elif tag == 'item' and item.get('type'):
                            names.add((item.get('type'), res_name))
                        elif tag == 'attr':
                            names.add(('attr', res_name))
                        elif tag == 'declare-styleable':
                            for attr in item.iter('attr'):
                                if attr.get('format') or len(attr):
                                    names.add(('attr', attr.get('name')))
                        for value in item.iter():
                            if value.tag in ('enum', 'flag'):
                                names.add(('id', value.get('name')))
                for element in tree.iter():
                    value = element.get(ANDROID_NS + 'id') or ''
                    if value.startswith('@+id/'):
                        names.add(('id', value[5:]))
    return names


def main():
    out, res_dirs = sys.argv[1], sys.argv[2:]
    ids = given_ids()
    names = defined_names(res_dirs)
    os.makedirs(os.path.join(out, 'values'), exist_ok=True)
    with open(os.path.join(out, 'values', 'public.xml'), 'w') as f:
        f.write('<?xml version="1.0" encoding="utf-8"?>\n<resources>\n')
        # A style's R name has '_' where its resource name has '.'.
        resource_names = {(kind, name.replace('.', '_')): name for kind, name in names}
        for (kind, field), value in sorted(ids.items(), key=lambda item: item[1]):
            name = resource_names.get((kind, field))
            if name:
                if kind == 'id':
                    # aapt only knows the ids of values files when it reads the public entries.
                    f.write('    <item type="id" name="%s" />\n' % name)
                f.write('    <public type="%s" name="%s" id="0x%08x" />\n' % (kind, name, value))
        f.write('</resources>\n')


if __name__ == '__main__':
    main()
