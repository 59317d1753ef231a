#!/usr/bin/env python3
"""Swaps the resource type ids 0x01 and 0x04 (attr and anim) in the aapt output.

The app's R.java was numbered with anim as type 0x01 and attr as type 0x04; aapt (v1) insists
on attr being type 0x01. aapt.sh pins both types with their ids swapped, and this script swaps
them back in resources.arsc, in every compiled XML file of the package and in the generated R
sources, so that the numbers in R.java name the right resources.
Usage: swapids.py resources.ap_ generated-sources-dir
"""
import os
import re
import struct
import sys
import zipfile

PKG = 0x7f


def remap(v):
    if v >> 24 == PKG and (v >> 16) & 0xff in (1, 4):
        return (v & 0xff00ffff) | ((5 - ((v >> 16) & 0xff)) << 16)
    return v


def patch_u32(buf, off):
    struct.pack_into('<I', buf, off, remap(struct.unpack_from('<I', buf, off)[0]))


def patch_value(buf, off):
    # Res_value: size u16, res0 u8, dataType u8, data u32; references and attributes carry ids
    if buf[off + 3] in (0x01, 0x02, 0x07, 0x08):
        patch_u32(buf, off + 4)


def patch_type(buf, start, size):
    header_size = struct.unpack_from('<H', buf, start + 2)[0]
    buf[start + 8] = 5 - buf[start + 8] if buf[start + 8] in (1, 4) else buf[start + 8]
    count, entries_start = struct.unpack_from('<II', buf, start + 12)
    for i in range(count):
        eoff = struct.unpack_from('<I', buf, start + header_size + 4 * i)[0]
        if eoff == 0xffffffff:
            continue
        e = start + entries_start + eoff
        esize, flags = struct.unpack_from('<HH', buf, e)
        if flags & 0x0001:  # complex entry: parent, count, maps
            patch_u32(buf, e + 8)
            n = struct.unpack_from('<I', buf, e + 12)[0]
            m = e + esize
            for _ in range(n):
                patch_u32(buf, m)
                patch_value(buf, m + 4)
                m += 12
        else:
            patch_value(buf, e + esize)


def swap_pool_strings(buf, pool, a, b):
    # swap the offsets of string a and b in a string pool
    off = pool + struct.unpack_from('<H', buf, pool + 2)[0]
    sa, sb = struct.unpack_from('<I', buf, off + 4 * a)[0], struct.unpack_from('<I', buf, off + 4 * b)[0]
    struct.pack_into('<I', buf, off + 4 * a, sb)
    struct.pack_into('<I', buf, off + 4 * b, sa)


def patch_arsc(data):
    buf = bytearray(data)
    pos = struct.unpack_from('<H', buf, 2)[0]
    while pos < len(buf):
        ctype, hsize, csize = struct.unpack_from('<HHI', buf, pos)
        if ctype == 0x0200 and struct.unpack_from('<I', buf, pos + 8)[0] == PKG:
            type_strings = struct.unpack_from('<I', buf, pos + 268)[0]
            swap_pool_strings(buf, pos + type_strings, 0, 3)
            sub = pos + hsize
            while sub < pos + csize:
                stype, _, ssize = struct.unpack_from('<HHI', buf, sub)
                if stype == 0x0202:
                    buf[sub + 8] = 5 - buf[sub + 8] if buf[sub + 8] in (1, 4) else buf[sub + 8]
                elif stype == 0x0201:
                    patch_type(buf, sub, ssize)
                sub += ssize
        pos += csize
    return bytes(buf)


def patch_xml(data):
    buf = bytearray(data)
    pos = struct.unpack_from('<H', buf, 2)[0]
    while pos < len(buf):
        ctype, hsize, csize = struct.unpack_from('<HHI', buf, pos)
        if ctype == 0x0180:  # resource map
            for off in range(pos + hsize, pos + csize, 4):
                patch_u32(buf, off)
        elif ctype == 0x0102:  # start element
            ext = pos + hsize
            attr_start, attr_size, attr_count = struct.unpack_from('<HHH', buf, ext + 8)
            for i in range(attr_count):
                patch_value(buf, ext + attr_start + i * attr_size + 12)
        pos += csize
    return bytes(buf)


def main(apk, gen_dir):
    with zipfile.ZipFile(apk) as z:
        items = [(i, z.read(i.filename)) for i in z.infolist()]
    with zipfile.ZipFile(apk + '.tmp', 'w') as z:
        for info, data in items:
            if info.filename == 'resources.arsc':
                data = patch_arsc(data)
            elif info.filename.endswith('.xml') and data[:2] == b'\x03\x00':
                data = patch_xml(data)
            z.writestr(info, data)
    os.replace(apk + '.tmp', apk)
    for root, _, files in os.walk(gen_dir):
        for f in files:
            p = os.path.join(root, f)
            src = open(p).read()
            src = re.sub(r'0x7f0([14])([0-9a-f]{4})', lambda m: '0x7f0%d%s' % (5 - int(m.group(1)), m.group(2)), src)
            open(p, 'w').write(src)


if __name__ == '__main__':
    main(sys.argv[1], sys.argv[2])
