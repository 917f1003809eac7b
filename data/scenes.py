#!/usr/bin/env python3
"""Scene data: writes the pack "7" that Camera.isReady reads, from data/scenes.txt.

  python3 data/scenes.py        (or python3 data/pack.py, which calls build() last)

Pack "7", one block, three entries per scene s (Camera reads entries 3s, 3s+1, 3s+2):
  3s    court picture: a Bitmap sheet (pack.sheet) with one anim drawn at the view origin:
        the wall (640x320, colour 0), the floor band y 192..319 (colour 1) and the centre
        line at x 319 (colour 2), in the scene's palette
  3s+1  map (Screen.load): u16 width 640, u16 height 320, then 40x20 cell bytes row by row;
        rows 12..19 (y 192..319) are walkable (1), the rest blocked (0)
  3s+2  script set (ScriptPlayer.load): s8 script count; per script u16 id, s8 track count,
        2 ignored bytes; its one track: u8 type 1 (camera), 1 ignored byte, u16 record count;
        per record u16 frame, u8 op count, then op 31 with two s16 values
        (GameCanvas.applyCommand(command, value)). All little-endian.
"""
import os
import struct
import sys

HERE = os.path.dirname(os.path.abspath(__file__))
sys.path.insert(0, HERE)
import pack  # noqa: E402

WIDTH, HEIGHT, FLOOR_TOP = 640, 320, 192

COMMANDS = {
    'say': lambda a, b: (a, b),
    'title': lambda v: (-3, v),
    'untitle': lambda: (-3, -2),
    'key': lambda step: (-9, step),
    'next': lambda script: (998, script),
    'scene': lambda n: (-2, n),
}


def read_source(path):
    """Returns {scene: (wall, floor, [script records])}, a script being {frame: [(cmd, val)]}."""
    scenes = {}
    scripts = None
    with open(path, encoding='utf-8') as f:
        for no, line in enumerate(f, 1):
            words = line.split('#')[0].split()
            if not words:
                continue
            if words[0] == 'scene':
                scripts = []
                scenes[int(words[1])] = (int(words[2], 0), int(words[3], 0), scripts)
            elif words[0] == 'script':
                if int(words[1]) != len(scripts):
                    sys.exit('scenes.txt:%d: script %s out of order' % (no, words[1]))
                scripts.append({})
            else:
                frame, name, args = int(words[0]), words[1], [int(w) for w in words[2:]]
                if frame < 1:
                    sys.exit('scenes.txt:%d: records start on frame 1' % no)
                ops = scripts[-1].setdefault(frame, [])
                if name != 'end':
                    ops.append(COMMANDS[name](*args))
    return scenes


def court(wall, floor):
    modules = [(WIDTH, HEIGHT, 0), (WIDTH, HEIGHT - FLOOR_TOP, 1), (2, HEIGHT - FLOOR_TOP, 2)]
    frames = [[(0, 0, 0, 0), (1, 0, FLOOR_TOP, 0), (2, WIDTH // 2 - 1, FLOOR_TOP, 0)]]
    return pack.sheet(modules, frames, [[(0, 1, 0, 0, 0)]], [[wall, floor, 0xF0F0F0, 0]])


def screen_map():
    cells = bytearray()
    for row in range(HEIGHT // 16):
        cells += bytes([1 if row * 16 >= FLOOR_TOP else 0]) * (WIDTH // 16)
    return struct.pack('<HH', WIDTH, HEIGHT) + bytes(cells)


def script_set(scripts):
    out = [struct.pack('<b', len(scripts))]
    for index, records in enumerate(scripts):
        out.append(struct.pack('<HbBB', index, 1, 0, 0))
        out.append(struct.pack('<BBH', 1, 0, len(records)))
        for frame in sorted(records):
            ops = records[frame]
            out.append(struct.pack('<HB', frame, len(ops)))
            for command, value in ops:
                out.append(struct.pack('<Bhh', 31, command, value))
    return b''.join(out)


def build(resources_dir):
    scenes = read_source(os.path.join(HERE, 'scenes.txt'))
    entries = []
    for n in range(len(scenes)):
        wall, floor, scripts = scenes[n]
        entries += [court(wall, floor), screen_map(), script_set(scripts)]
    pack.write_pack(os.path.join(resources_dir, '7'), entries)


if __name__ == '__main__':
    os.makedirs(pack.RESOURCES, exist_ok=True)
    build(pack.RESOURCES)
