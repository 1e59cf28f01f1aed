#!/usr/bin/env python3
# Stand-in for a POWER machine's firmware VPD file /proc/device-tree/ibm,vpd: writes the
# example blob stubs/vpd/ibm,vpd (or the file given) in the format com.syrerio.tic.VPDParser reads.
# Each block: a 4-byte big-endian length of the rest of the block, an 0x82 tag with a 2-byte
# little-endian length and the block name, an 0x90 tag with a 2-byte little-endian length and
# keywords (2-byte ASCII key, 1-byte length, value), then the 0x79 end tag and a checksum byte (not checked, 0).
import os, struct, sys

BLOCKS = [
    ("System VPD", [("TM", "9117-MMA"), ("SE", "10A1B2C"), ("MN", "SYRERIO"), ("VK", "ipzSeries"),
                    ("FN", "ASSET-0042"), ("MU", "6E4A9C1D2F3B4A5C8D7E9F0A1B2C3D4E")]),
    ("System Planar", [("MN", "SYRERIO"), ("PN", "10N7223"), ("EC", "H81412"), ("SN", "YL10HA68P08B"),
                       ("VK", "ipzSeries"), ("FN", "10N7224")]),
]

def block(name, keywords):
    kw = b"".join(k.encode("ascii") + bytes([len(v)]) + v.encode("ascii") for k, v in keywords)
    body = (b"\x82" + struct.pack("<H", len(name)) + name.encode("ascii")
            + b"\x90" + struct.pack("<H", len(kw)) + kw + b"\x79\x00")
    return struct.pack(">I", len(body)) + body

out = sys.argv[1] if len(sys.argv) > 1 else os.path.join(os.path.dirname(os.path.abspath(__file__)), "ibm,vpd")
with open(out, "wb") as f:
    f.write(b"".join(block(n, k) for n, k in BLOCKS))
