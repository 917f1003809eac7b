#!/usr/bin/env python3
"""The one packer: writes every binary resource into src/main/resources.

  python3 data/pack.py

Writes "8" (trig table pack), "6" (string table pack, from data/strings.txt), every "m<n>" and
"s<n>" sprite sheet (placeholder art, described by the tables below), and finally, if
data/scenes.py exists, runs scenes.build(resources_dir) (scenes.py may `import pack` for
write_pack and sheet). Python 3, standard library only.

Sheet file layout (Bitmap.load), all little-endian:
  u16 nModules, nModules x {u16 w, u16 h, u8 colour}
  u16 nFrames,  nFrames  x {u8 n, n x {u8 module, s16 dx, s16 dy, u8 flags}}
  u16 nAnims,   nAnims   x {u8 n, n x {u16 frame, u8 ticks, s16 dx, s16 dy, u8 flags}}
  u8 nPalettes, nPalettes x 4 x u32 0xRRGGBB
A module is drawn as a flat rectangle in colour (colour & 3) of the current palette; colour
bit 0x80 (OUT) draws only its outline, bit 0x40 (HIDE) draws nothing (a spacer). Flags bit 0
mirrors horizontally.
"""
import math
import os
import struct
import sys

HERE = os.path.dirname(os.path.abspath(__file__))
RESOURCES = os.path.normpath(os.path.join(HERE, '..', 'src', 'main', 'resources'))

OUT = 0x80
HIDE = 0x40


def write_pack(path, entries):
    """Writes entries (list of bytes) as a ResourceUtil pack with one block; each entry gets its
    lead byte."""
    n = len(entries)
    offsets = []
    pos = 6 + 4 * (n + 1)
    for e in entries:
        offsets.append(pos)
        pos += 1 + len(e)
    offsets.append(pos)
    with open(path, 'wb') as f:
        f.write(struct.pack('<HHH', n, 1, 0))
        f.write(struct.pack('<%dI' % (n + 1), *offsets))
        for e in entries:
            f.write(b'\0' + e)


def sheet(modules, frames, anims, palettes):
    """Returns the bytes of one Bitmap sheet.

    modules:  list of (w, h, colour)            colour = 0..3 [| OUT | HIDE]
    frames:   list of lists of (module, dx, dy, flags)
    anims:    list of lists of (frame, ticks, dx, dy, flags)
    palettes: list of palettes, each a list of 4 ints 0xRRGGBB (up to 4 palettes are read by
              setTint; index 0 is the default)
    """
    out = [struct.pack('<H', len(modules))]
    for w, h, c in modules:
        out.append(struct.pack('<HHB', w, h, c))
    out.append(struct.pack('<H', len(frames)))
    for fr in frames:
        out.append(struct.pack('<B', len(fr)))
        for m, dx, dy, fl in fr:
            assert 0 <= m < 256
            out.append(struct.pack('<BhhB', m, dx, dy, fl))
    out.append(struct.pack('<H', len(anims)))
    for an in anims:
        out.append(struct.pack('<B', len(an)))
        for fr, t, dx, dy, fl in an:
            out.append(struct.pack('<HBhhB', fr, t, dx, dy, fl))
    out.append(struct.pack('<B', len(palettes)))
    for p in palettes:
        out.append(struct.pack('<4I', *p))
    return b''.join(out)


# ---------------------------------------------------------------------------------------------
# Placeholder sheets: every anim is one or more flat rectangles.

def _anchor(w, h, anchor):
    return {'c': (-(w // 2), -(h // 2)), 'tl': (0, 0), 'tr': (-w, 0), 'bl': (0, -h),
            'br': (-w, -h), 'b': (-(w // 2), -h), 't': (-(w // 2), 0)}[anchor]


def A(w, h, anchor='c', colour=1, n=1, ticks=1, at=(0, 0), grow=False, bob=False,
      colours=None, extra=()):
    """One anim: n aframes of a w x h rectangle placed by anchor (plus at) around the draw point.
    grow: aframe k is (k+1)/n of the size; bob: odd aframes sit 2 px lower and 2 px shorter;
    colours: colour of each aframe; extra: more rectangles (x, y, w, h, colour) on every aframe."""
    aframes = []
    for k in range(n):
        ww, hh = w, h
        if grow:
            ww, hh = max(1, w * (k + 1) // n), max(1, h * (k + 1) // n)
        x, y = _anchor(ww, hh, anchor)
        x, y = x + at[0], y + at[1]
        if bob and k % 2:
            y, hh = y + 2, hh - 2
        c = colours[k % len(colours)] if colours else colour
        aframes.append((ticks, [(x, y, ww, hh, c)] + list(extra)))
    return aframes


def box_sheet(anim_specs, palettes):
    """specs: list indexed by anim of aframe lists (from A), or None for a small default box."""
    modules, frames = [], []
    mod_ix, frame_ix = {}, {}
    anims = []
    for spec in anim_specs:
        if spec is None:
            spec = A(12, 12)
        an = []
        for ticks, rects in spec:
            fr = []
            for x, y, w, h, c in rects:
                key = (w, h, c)
                if key not in mod_ix:
                    mod_ix[key] = len(modules)
                    modules.append(key)
                fr.append((mod_ix[key], x, y, 0))
            fr = tuple(fr)
            if fr not in frame_ix:
                frame_ix[fr] = len(frames)
                frames.append(list(fr))
            an.append((frame_ix[fr], ticks, 0, 0, 0))
        anims.append(an)
    return sheet(modules, frames, anims, palettes)


def specs(count, table):
    return [table.get(i) for i in range(count)]


# Palettes: colour 0 dark (panels), 1 accent, 2 white (frames), 3 highlight.
UI = [[0x182848, 0xE8B020, 0xFFFFFF, 0xE04030]] * 4
SKIN = [[0xF0C8A0, 0x000000, 0, 0], [0xD8A070, 0x000000, 0, 0],
        [0xB07848, 0x000000, 0, 0], [0x704020, 0x000000, 0, 0]]
KIT = [[0xD03030, 0xFFFFFF, 0, 0], [0x3050D0, 0xFFFFFF, 0, 0],
       [0xF0F0F0, 0x202020, 0, 0], [0x30A040, 0xFFFFFF, 0, 0]]
BALL = [[0xF08020, 0x402000, 0, 0], [0xE03030, 0x400000, 0, 0],
        [0x3080F0, 0x002040, 0, 0], [0xF0E040, 0x404000, 0, 0]]


def glyph_font():
    """m0: glyph frames for the digit layouts of TextRenderer.drawDigits (digit d at first + d,
    then + - / : % at first + 10..14). Each glyph's first module is an invisible spacer whose
    width is the advance; the glyph itself is drawn as seven-segment bars."""
    modules, mod_ix, frames = [], {}, []

    def mod(w, h, c):
        if (w, h, c) not in mod_ix:
            mod_ix[(w, h, c)] = len(modules)
            modules.append((w, h, c))
        return mod_ix[(w, h, c)]

    segs = {'0': 'abcdef', '1': 'bc', '2': 'abged', '3': 'abgcd', '4': 'fgbc', '5': 'afgcd',
            '6': 'afgedc', '7': 'abc', '8': 'abcdefg', '9': 'abcdfg', '+': 'gp', '-': 'g',
            '/': 'bd', ':': 'q', '%': 'fc'}

    def glyph(ch, adv, w, h, t):
        w, h = max(3, w), max(5, h)
        mid = (h - t) // 2
        half = mid + t
        bars = {'a': (0, 0, w, t), 'g': (0, mid, w, t), 'd': (0, h - t, w, t),
                'f': (0, 0, t, half), 'b': (w - t, 0, t, half),
                'e': (0, mid, t, h - mid), 'c': (w - t, mid, t, h - mid),
                'p': ((w - t) // 2, h // 4, t, h - h // 2)}
        fr = [(mod(adv, h, HIDE), 0, 0, 0)]
        for s in segs[ch]:
            if s == 'q':
                fr.append((mod(t, t, 2), (w - t) // 2, h // 4, 0))
                fr.append((mod(t, t, 2), (w - t) // 2, h - h // 4 - t, 0))
            else:
                x, y, bw, bh = bars[s]
                fr.append((mod(bw, bh, 2), x, y, 0))
        return fr

    glyphs = {}
    # (first frame, advance, glyph height): layouts 3, 1, 0, 2, 4, 5 (later ones win overlaps).
    for first, adv, h in ((0, 22, 27), (10, 8, 8), (24, 16, 16), (38, 8, 8), (121, 7, 9),
                          (131, 10, 15)):
        t = 1 if h < 12 else 2
        for i, ch in enumerate('0123456789+-/:%'):
            glyphs[first + i] = glyph(ch, adv, adv - 2, h, t)
    for f in range(max(glyphs) + 1):
        frames.append(glyphs.get(f, [(mod(8, 8, HIDE), 0, 0, 0)]))
    return sheet(modules, frames, [], [[0x000000, 0xE8B020, 0xFFFFFF, 0xE04030]])


def ui_sheets():
    out = {}
    # m1 title: 0 background (top-left at 0,0), 2-4 arrows at 120,270, 5-14 labels, 15 overlay.
    arrows = [(-112, -7, 10, 14, 1), (102, -7, 10, 14, 1)]
    t = {0: A(240, 320, 'tl', 0),
         2: A(1, 1, colour=HIDE, n=2, ticks=4, extra=arrows),
         3: A(10, 14, 'c', 3, n=2, ticks=2, at=(107, 0), extra=arrows),
         4: A(10, 14, 'c', 3, n=2, ticks=2, at=(-107, 0), extra=arrows),
         15: A(200, 60, 'tl', OUT | 1, n=3, ticks=2, at=(20, 40))}
    for k in range(5, 15):
        t[k] = A(60 + 8 * (k - 5), 20, 'c', 1, n=3, grow=True)
    out['m1'] = box_sheet(specs(16, t), UI)
    out['m4'] = box_sheet([A(160, 80, 'c', 1, n=4, ticks=3, grow=True)], UI)
    # m5 field map: 1,3,5,7,9 = map view of entry 0..4 (one-shot zoom), drawn at the view origin
    # (120 - sliderOffsets, 320 - sliderOffsets); each entry's place is at labelOffsets.
    label = [55, -275, -50, -230, 80, -170, -70, -130, 55, -65]
    t = {}
    for c in range(5):
        places = [(label[2 * k] - 20, label[2 * k + 1] - 12, 40, 24, (1 if k == c else OUT | 2))
                  for k in range(5)]
        t[1 + 2 * c] = A(1, 1, colour=HIDE, n=3, extra=places)
    out['m5'] = box_sheet(specs(10, t), UI)
    # m6 alerts.
    t = {0: A(26, 8, 'c', OUT | 1, n=2, ticks=3, bob=True),
         1: A(8, 8, 'b', 3, n=2, ticks=3, bob=True),
         2: A(12, 12, 'tl', 3, n=2, ticks=3, at=(0, -6), bob=True),
         6: A(14, 14, 'c', 1, n=2, ticks=3, colours=[1, 3]),
         8: A(40, 20, 'b', 2, n=2, ticks=4, bob=True)}
    for k in (3, 4, 5, 7):
        t[k] = A(20, 20, 'c', OUT | 3, n=2, ticks=3, colours=[OUT | 3, 3])
    out['m6'] = box_sheet(specs(9, t), UI)
    # score alerts, match banners, field marker; their masks are empty sheets.
    out['m10'] = box_sheet([A(140, 36, 'c', 3, n=6, ticks=2, grow=True),
                            A(140, 36, 'c', 1, n=6, ticks=2, grow=True)], UI)
    out['m12'] = box_sheet([A(160, 44, 'c', c, n=8, ticks=2, grow=True) for c in (1, 2, 3)], UI)
    out['m15'] = box_sheet([A(12, 12, 'b', 3, n=2, ticks=3, bob=True)], UI)
    for m in ('m11', 'm13', 'm16'):
        out[m] = sheet([], [], [], [])
    # m14 UI sheet.
    t = {10: A(150, 26, 'c', OUT | 3), 23: A(36, 36, 'c', OUT | 3), 24: A(8, 8, 'c', 3),
         25: A(10, 14, 'c', 1), 26: A(10, 14, 'c', 1), 28: A(200, 200, 'c', OUT | 2),
         30: A(220, 280, 'c', OUT | 2), 31: A(220, 66, 'c', OUT | 3), 32: A(160, 18, 'c', OUT | 3),
         33: A(200, 100, 'c', 0, n=3, grow=True), 34: A(220, 140, 'c', 0, n=3, grow=True),
         45: A(220, 60, 'c', OUT | 1, n=4), 46: A(240, 320, 'c', 0),
         47: A(180, 50, 'c', 1, n=6, ticks=2, grow=True, at=(0, -100)),
         49: A(200, 180, 'c', OUT | 2), 50: A(40, 40, 'c', 1, n=6, ticks=2, grow=True),
         52: A(180, 50, 'c', 3, n=6, ticks=2, grow=True, at=(0, -100)),
         53: A(240, 40, 'b', 0), 54: A(50, 7, 'tl', OUT | 2, at=(-1, -1)),
         55: A(48, 5, 'tl', n=4, colours=[1, 3, 1, 3]), 56: A(48, 5, 'tl', 1),
         67: A(50, 18, 'b', OUT | 2), 68: A(50, 18, 'b', OUT | 2),
         80: A(8, 8, 'c', 1), 81: A(80, 16, 'c', 0), 82: A(180, 240, 'c', 0),
         84: A(240, 320, 'c', 0), 85: A(236, 200, 'c', OUT | 2), 86: A(220, 200, 'c', OUT | 2),
         87: A(120, 8, 'c', OUT | 2), 88: A(120, 8, 'c', 1), 89: A(220, 260, 'c', OUT | 2),
         94: A(10, 10, 'tr', 3)}
    for k in range(10):
        t[k] = A(140, 22, 'c', 1 if k % 2 else OUT | 2)
    for k in (11, 12, 13):
        t[k] = A(120, 22, 'c', 1, at=(0, -140))
    for k in (14, 15, 22):
        t[k] = A(220, 270, 'c', OUT | 2)
    for i in range(6):
        t[16 + i] = A(36, 36, 'tl', OUT | 2, at=(59 + 123 * (i % 2) - 138, 92 + 34 * (i // 2) - 178))
    for k in range(69, 80):
        t[k] = A(50, 18, 'b', 1)
    for k in range(90, 94):
        t[k] = A(200, 30, 'c', OUT | 3, at=(0, -45 + 30 * (k - 90)))
    out['m14'] = box_sheet(specs(95, t), UI)
    return out


def sprite_sheets():
    out = {}
    # s32: 0 commentary box (bottom-left at 0,320), 1 message panel (at 0,160, one-shot),
    # 2-6 portraits for speakers 0-4 (bottom-right at 240,268).
    t = {0: A(240, 62, 'bl', 0), 1: A(240, 80, 'tl', 0, n=3, at=(0, -40))}
    for k in range(5):
        t[2 + k] = A(44, 44, 'br', (1, 2, 3, 1, 3)[k], at=(-4, -2))
    out['s32'] = box_sheet(specs(7, t), UI)
    # s33: emotes 0-3, one-shot at 180,80.
    out['s33'] = box_sheet([A(32, 32, 'c', c, n=3, ticks=2, grow=True) for c in (1, 3, 2, 1)], UI)
    # s44: 0-24 item icons (top-left, 32 px), 25-49 greyed, 51 closed box, 53 money prize.
    t = {51: A(32, 32, 'tl', 1, n=6, bob=True), 53: A(32, 32, 'tl', 3)}
    for i in range(25):
        t[i] = A(32, 32, 'tl', (1, 2, 3)[i % 3])
        t[25 + i] = A(32, 32, 'tl', OUT | 2)
    out['s44'] = box_sheet(specs(54, t), UI)
    # s45: 0-6 team cards (top-left 70x92, one-shot), 7 VS, 8-14 score badges, 15 card cursor,
    # 16 locked mark.
    t = {7: A(56, 30, 'tl', 3), 15: A(70, 92, 'tl', OUT | 3), 16: A(20, 20, 'c', 3)}
    for k in range(7):
        t[k] = A(70, 92, 'tl', (1, 2, 3)[k % 3], n=3, grow=True)
        t[8 + k] = A(55, 38, 'tl', (1, 2, 3)[k % 3])
    out['s45'] = box_sheet(specs(17, t), UI)
    # Player sheets: body 2k (also the match actor sheet, 38 anims, anim 0 = card pose) and kit
    # 2k+1 with the same anims. Aframe counts follow the actor code's needs.
    counts = {0: 4, 1: 4, 2: 4, 3: 4, 9: 4, 11: 10, 14: 4, 17: 3, 30: 16, 31: 10, 32: 10,
              34: 16, 37: 4}
    # A jump lasts about 24 updates at 3x playback, so the jump (30) and landing (34) hold 5 ticks.
    ticks = {30: 5, 34: 5}
    for k in range(3):
        h = 44 + 4 * k
        body = [A(20, h, 'b', 0, n=counts.get(a, 4), ticks=ticks.get(a, 2), bob=True) for a in range(38)]
        kit = [A(18, 16, 'b', 0, n=counts.get(a, 4), ticks=ticks.get(a, 2), bob=True, at=(0, 16 - h))
               for a in range(38)]
        out['s%d' % (2 * k)] = box_sheet(body, SKIN)
        out['s%d' % (2 * k + 1)] = box_sheet(kit, KIT)
    # s40 ball: 6 anims.
    out['s40'] = box_sheet([A(10, 10, 'b', 0, n=2, ticks=2, bob=True) for a in range(6)], BALL)
    # s41 basket: 23 anims; 9..22 short one-shots (rim shakes).
    board = [(-2, -36, 4, 36, 2), (-14, -36, 28, 2, 2)]
    t = {}
    for a in range(23):
        t[a] = A(24, 4, 'c', 3, n=3 if a >= 9 else 1, bob=a >= 9, extra=board)
    out['s41'] = box_sheet(specs(23, t), UI)
    # s42/s43 skill effects.
    out['s42'] = box_sheet([A(40, 40, 'b', OUT | 3, n=6, ticks=2, grow=True)] * 2, UI)
    out['s43'] = box_sheet([A(30, 60, 'b', OUT | 1, n=6, ticks=2, grow=True)] * 2, UI)
    return out


# ---------------------------------------------------------------------------------------------

def trig_entry():
    return struct.pack('<256i', *[int(round(256 * math.sin(2 * math.pi * i / 256)))
                                  for i in range(256)])


STRING_COUNT = 760


def read_strings(path):
    strings = {}
    with open(path, encoding='utf-8') as f:
        for no, line in enumerate(f, 1):
            line = line.rstrip('\n')
            if not line.strip() or line.startswith('#'):
                continue
            ident, _, text = line.partition('\t')
            ident = int(ident)
            if ident in strings:
                sys.exit('strings.txt:%d: id %d twice' % (no, ident))
            strings[ident] = text
    missing = [i for i in range(STRING_COUNT) if i not in strings]
    if missing:
        sys.exit('strings.txt: ids missing: %s' % missing[:20])
    return [strings[i] for i in range(max(strings) + 1)]


def java_utf(s):
    """DataOutputStream.writeUTF: big-endian u16 length, then modified UTF-8."""
    data = bytearray()
    for ch in s:
        c = ord(ch)
        if 0 < c < 0x80:
            data.append(c)
        elif c < 0x800:
            data += bytes((0xC0 | c >> 6, 0x80 | c & 63))
        elif c < 0x10000:
            data += bytes((0xE0 | c >> 12, 0x80 | c >> 6 & 63, 0x80 | c & 63))
        else:
            sys.exit('no supplementary characters in strings: %r' % s)
    return struct.pack('>H', len(data)) + bytes(data)


def strings_entry(strings):
    return bytes(6) + struct.pack('>h', len(strings)) + b''.join(java_utf(s) for s in strings)


def main():
    os.makedirs(RESOURCES, exist_ok=True)
    write_pack(os.path.join(RESOURCES, '8'), [trig_entry()])
    write_pack(os.path.join(RESOURCES, '6'),
               [strings_entry(read_strings(os.path.join(HERE, 'strings.txt')))])
    files = {'m0': glyph_font()}
    files.update(ui_sheets())
    files.update(sprite_sheets())
    for name, data in sorted(files.items()):
        with open(os.path.join(RESOURCES, name), 'wb') as f:
            f.write(data)
    if os.path.exists(os.path.join(HERE, 'scenes.py')):
        sys.path.insert(0, HERE)
        import scenes
        scenes.build(RESOURCES)


if __name__ == '__main__':
    main()
