#!/usr/bin/env python3
"""Writes the game's data under src/main/resources in the formats its loaders read.
Art is blank: each kind of thing is a plain rectangle in one colour.
Run from the project's root: python3 tools/gendata.py"""
import os, struct, zlib

R = os.path.join(os.path.dirname(os.path.abspath(__file__)), "..", "src", "main", "resources")
h = lambda v: struct.pack("<h", v)
i32 = lambda v: struct.pack("<i", v)
name = lambda s, n: s.encode().ljust(n, b" ")

def put(path, data):
    path = os.path.join(R, path)
    os.makedirs(os.path.dirname(path), exist_ok=True)
    open(path, "wb").write(data)

# palette: 0 transparent, then one colour per kind of thing
COLOURS = [0xFF00FF, 0x3060E0, 0xE0E040, 0xF08020, 0xD02020, 0x9030C0, 0x30C040, 0x909090, 0x205020, 0x704020, 0x000000, 0x40C0E0]
HERO, WEAPON, EFFECT, MONSTER, BOSS, NPC, WALL, FLOOR, BRICK, DOOR, ICE = range(1, 12)
put("da/main.pal", bytes([1, len(COLOURS)]) + b"".join(struct.pack(">I", c)[1:] for c in COLOURS))

def pieces(*rects):  # com.action.ImageLoader: count, then w h colourType and w*h palette indices
    return h(len(rects)) + b"".join(bytes([w, hh, 0]) + bytes([c]) * (w * hh) for w, hh, c in rects)

def frames(w, hh, count=4):  # .frm: one part (piece 0) per frame, the sprite's feet at its position
    f = b""
    for _ in range(count):
        f += bytes([1]) + h(0) + h(-w // 2) + h(-hh) + bytes([0]) + h(-w // 2) + h(-hh) + h(w) + h(hh)
    return b"\0" * 20 + h(count) + f

BODY = (-8, -16, 16, 16)
def action(frames_, loop=0, nxt=0, chained=0):  # frames_: (frame, ticks, step x, step y, box1, box2)
    a = b"\0" * 20 + bytes([len(frames_), loop, 0, nxt, chained, 0])
    for fr, ticks, sx, sy, b1, b2 in frames_:
        a += bytes([fr, ticks]) + b"".join(h(v) for v in (sx, sy) + b1 + b2)
    return a

def acts(actions):
    return b"\0" * 20 + h(len(actions)) + b"".join(actions)

def sprite(file, w, hh, colour, actions):
    put("da/%s.dat" % file, pieces((w, hh, colour)))
    put("sp/%s.frm" % file, frames(w, hh))
    put("sp/%s.act" % file, acts(actions))

NONE = (0, 0, 0, 0)
idle = lambda b1=NONE, b2=BODY: action([(0, 4, 0, 0, b1, b2)], loop=1)
walk = lambda sx, sy, b2=BODY: action([(0, 1, sx, sy, NONE, b2), (1, 1, sx, sy, NONE, b2)], loop=1)
then = lambda nxt, box, n=2, ticks=2: action([(f, ticks, 0, 0, box if f else NONE, BODY) for f in range(n)], nxt=nxt, chained=1)
hold = lambda n=2, ticks=3, box=NONE: action([(f, ticks, 0, 0, box, BODY) for f in range(n)])

def hero_actions(boxes=True):
    down, up, side, skill = ((-12, -8, 24, 24), (-12, -44, 24, 24), (4, -26, 24, 20), (-24, -40, 48, 48)) if boxes else (NONE,) * 4
    a = [idle(), idle(), idle(), walk(0, 4), walk(0, -4), walk(4, 0)]
    a += [then(i, NONE, 1, 3) for i in range(3)]                      # 6-8 hurt
    a += [hold(2, 6) for _ in range(3)]                                # 9-11 death
    a += [then(0, down)] * 3 + [then(1, up)] * 3 + [then(2, side)] * 3  # 12-20 three combos
    a += [then(0, skill, 3)] * 10                                      # 21-30 skills
    a += [hold(2, 3)]                                                  # 31 weapon change, level up
    return a

sprite("hero", 16, 32, HERO, hero_actions())
sprite("weapon", 6, 20, WEAPON, hero_actions(False))
sprite("effect", 12, 12, EFFECT, [hold(4, 2, (-10, -20, 20, 20))] * 6)
sprite("bolt", 10, 16, EFFECT, [action([(f, 1, 0, -8, (-10, -20, 20, 20), BODY) for f in range(2)], loop=1)] * 4)
sprite("rain", 10, 16, EFFECT, [action([(f, 1, 0, 8, (-10, -20, 20, 20), BODY) for f in range(2)], loop=1)] + [hold(4, 2, (-10, -20, 20, 20))] * 2)
sprite("npc", 16, 32, NPC, [idle((-12, -34, 24, 38))])
sprite("wall", 32, 32, WALL, [idle((-16, -32, 32, 32), (-16, -32, 32, 32)), hold(3, 2, (-16, -32, 32, 32))])
sprite("ice", 32, 32, ICE, [idle((-16, -32, 32, 32), (-16, -32, 32, 32)), hold(3, 2, (-16, -32, 32, 32))])

def monster_actions(reach):
    a = [idle(), idle(), idle(), walk(0, 2), walk(0, -2), walk(2, 0)]
    a += [then(i, NONE, 1, 3) for i in range(3)] + [hold()] * 3 + [idle()]  # 6-8 hurt, 9-11 death, 12
    for i in range(3):                                                     # 13, 16, 19 attacks
        a += [then(i, reach, 2, 3), idle(), idle()]
    return a + [hold(3)]                                                   # 22
sprite("monster", 16, 24, MONSTER, monster_actions((-14, -24, 28, 28)))
sprite("boss", 32, 40, BOSS, monster_actions((-24, -40, 48, 48)))

# tiles: 1 floor, 2 wall, 3 entry
put("da/tiles.dat", pieces((16, 16, FLOOR), (16, 16, BRICK), (16, 16, DOOR)))
put("mp/tiles.tst", b"\0" + name("tiles", 20) + bytes([16, 3, 1]) + h(0))

ROWS, COLS = 30, 20
def map_file(file, mob, doors):
    tiles, coll = [], []
    for r in range(ROWS):
        for c in range(COLS):
            edge = r == 0 or c == 0 or r == ROWS - 1 or c == COLS - 1
            door = any(r in (dr, dr + 1) and c in (dc, dc + 1) for dr, dc in doors)
            tiles.append(3 if door else 2 if edge else 1)
            coll.append(55 if door else 1 if edge else 0)
    put("mp/%s.map" % file, b"\0" * 3 + name("tiles.tst", 20) + name(mob, 20) + bytes([1]) + h(ROWS) + h(COLS) + bytes([2, 2]) + bytes(tiles) + bytes(coll))

def mob_file(file, sprites, objects):  # objects: (id, x, y, kind, sprite type)
    m = h(1) + h(len(sprites)) + b"".join(h(t) + name(f, 20) for t, f in sprites)
    m += h(sum(o[3] == 0 for o in objects)) + h(sum(o[3] == 1 for o in objects)) + h(sum(o[3] == 2 for o in objects))
    for oid, x, y, kind, t in objects:
        m += h(oid) + h(x) + h(y) + bytes([kind]) + h(0) + h(0) + name("", 20) + h(t) + b"\0" * 6 + bytes([0, 0, 0, 0, 0])
    put("mp/%s.mob" % file, m)

# scene 0: NPC 123, the open entry (type 0) north to scene 1, the locked one (type 1) south
map_file("m0", "m0", [(1, 9), (ROWS - 3, 9)])
mob_file("m0", [(150, "npc")], [(123, 64, 160, 2, 150)])
# scene 1: monsters, a fire wall and an ice wall, boss 210 with id 252, the entry back south
map_file("m1", "m1", [(ROWS - 3, 9)])
mob_file("m1", [(200, "monster"), (201, "monster"), (210, "boss"), (170, "wall"), (171, "ice")],
         [(1, 60, 200, 2, 200), (2, 250, 260, 2, 201), (3, 120, 330, 2, 200), (252, 160, 110, 2, 210),
          (4, 100, 300, 2, 170), (5, 220, 300, 2, 171)])

def scene(m, entries):  # entries: (col, row, w, h, target uid, type, flag, locked)
    s = h(0) + b"\0" + h(1) + name(m, 10) + name("tiles", 10) + name(m, 10) + bytes([len(entries)])
    return s + b"".join(bytes([c, r, w, hh]) + h(uid) + bytes([t, f, lk]) for c, r, w, hh, uid, t, f, lk in entries)
scenes = [scene("m0", [(9, 1, 1, 1, 1, 0, 0, 0), (9, ROWS - 3, 1, 1, 1, 1, 0, 1)]), scene("m1", [(9, ROWS - 3, 1, 1, 0, 0, 0, 0)])]
index, body, off = h(len(scenes)), b"", 2 + 7 * len(scenes)
for uid, s in enumerate(scenes):
    index += h(uid) + b"\0" + i32(off + len(body))
    body += s
put("mp/UID.scene", index + body)

def prefixed(s):
    b = s.encode()
    return bytes([len(b)]) + b

def table(rows, texts):  # MonsterTable: rows, value columns, text columns, then ints and prefixed strings
    t = h(len(rows)) + bytes([len(rows[0]), len(texts[0]) if texts else 0])
    for r, row in enumerate(rows):
        t += b"".join(i32(v) for v in row) + b"".join(prefixed(s) for s in (texts[r] if texts else []))
    return t

# monster stats: col 1 hp, 3 attack, 7 drop goods, 8 drop %; row 39 is boss 210 (hp x 10000)
put("da/monster.tbl", table([[0, 1 if r == 39 else 40, 0, 20 if r == 39 else 8, 0, 0, 0, r % 4, 40] for r in range(48)], None))
# goods: 0 type (Hero.useItem), 3 buy, 4 sell, 5 stack, 6 slot array size, 7 amount; text 0 the name
GOODS = [(0, 50, "小红药"), (1, 30, "小蓝药"), (6, 50, "大红药"), (7, 50, "大蓝药"), (3, 5, "守护卷轴"), (4, 5, "疾风卷轴"), (5, 5, "力量卷轴")]
put("da/goods.tbl", table([[t, 0, 0, 50 + 50 * i, 25 + 25 * i, 9, 0, v] for i, (t, v, _) in enumerate(GOODS)], [[n] for _, _, n in GOODS]))
put("da/shop.lst", h(len(GOODS)) + b"".join(h(i) for i in range(len(GOODS))))

def png(w, hh, rgb):
    raw = b"".join(b"\0" + struct.pack(">I", rgb)[1:] * w for _ in range(hh))
    chunk = lambda t, d: struct.pack(">I", len(d)) + t + d + struct.pack(">I", zlib.crc32(t + d))
    return b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", struct.pack(">IIBBBBB", w, hh, 8, 2, 0, 0, 0)) + chunk(b"IDAT", zlib.compress(raw)) + chunk(b"IEND", b"")

def image(file, w, hh, rgb):  # com.se.base.ImageLoader: "sepng\n", the PNG from byte 8 on, then its first 8 bytes
    p = png(w, hh, rgb)
    put("image/%s.dat" % file, b"sepng\n" + i32(8) + i32(len(p) - 8) + p[8:] + p[:8])

MENU = [("m0", 240, 320, 0x102030), ("m2", 240, 50, 0x304060)] + [("m_%d" % i, 100, 20, 0x606060 + i * 0x101010) for i in range(1, 7)]
MENU += [("game_menu_bian", 16, 16, 0x808080), ("game_menu_jiao", 16, 16, 0xA0A0A0), ("zhizhen", 12, 12, 0xFFFF00), ("fanhui", 40, 16, 0x808000),
         ("caozuo", 60, 16, 0x008080), ("wuq1", 60, 16, 0x008060), ("zhuangbei", 60, 16, 0x006080), ("muse", 60, 20, 0x606000),
         ("open", 30, 20, 0x00A000), ("colose", 30, 20, 0xA00000), ("maxgame", 100, 20, 0x707070)]
MENU += [("TV%d" % i, 240, 100, 0x202020 * i) for i in range(1, 5)]
MENU += [("huobuff", 8, 8, 0xFF4000), ("bingbuff", 8, 8, 0x40C0FF), ("leibuff", 8, 8, 0xFFFF40), ("load0", 32, 32, 0x4060A0), ("load1", 32, 32, 0x6080C0)]
MENU += [("alert%d" % i, 12, 12, c) for i, c in enumerate((0xFFFFFF, 0xFF0000, 0xFFFF00, 0xFFC000))]
for f, w, hh, c in MENU:
    image(f, w, hh, c)
# loading animation: frames, then per frame its images (id, x, y)
put("image/load.ani", bytes([2, 1, 0]) + h(0) + h(0) + bytes([1, 1]) + h(0) + h(0))
# the "more games" info: two header bytes, nine texts, no image
texts = ["更多游戏", "http://localhost/games"] + [""] * 7
put("image/info.dat", b"\1\0" + b"".join(h(len(t.encode())) + t.encode() for t in texts) + h(0))
# a short MIDI tune
notes = b"".join(bytes([0, 0x90, n, 0x60, 0x60, 0x80, n, 0]) for n in (60, 64, 67, 72))
track = notes + b"\0\xff\x2f\0"
put("image/4.mid", b"MThd" + struct.pack(">IHHH", 6, 0, 1, 96) + b"MTrk" + struct.pack(">I", len(track)) + track)

# scripts: .stn handler names, .str strings (count, prefixed strings), .sct code as ScriptBundle.loadCode reads it
def strings(items):
    return h(len(items)) + b"".join(prefixed(s) for s in items)
be = lambda v: struct.pack(">i", v)
def command(cid, *args):  # host command
    return bytes([4, cid]) + be(4 * len(args)) + b"".join(be(a) for a in args)
END = b"\xff"
def module(file, handlers, texts, root=R):  # handlers: (name, code); code(start) for code that jumps
    handlers = [(n, c if isinstance(c, bytes) else c(sum(len(x if isinstance(x, bytes) else x(0)) for _, x in handlers[:k])))
                for k, (n, c) in enumerate(handlers)]
    code, starts = b"", []
    for _, c in handlers:
        starts.append(len(code))
        code += c
    sct = bytes([4]) + be(len(handlers)) + b"".join(be(s) for s in starts) + be(0) * len(handlers) + be(0) + be(len(code)) + code
    for ext, data in (("sct", sct), ("stn", strings([n for n, _ in handlers])), ("str", strings(texts))):
        path = os.path.join(root, "script", "%s.%s" % (file, ext))
        os.makedirs(os.path.dirname(path), exist_ok=True)
        open(path, "wb").write(data)

module("say", [("say", command(1, 0) + command(3, 0, 1) + END)], ["克鲁泽，亚辛族的首领就在北边。"])
module("tishi", [("tishi", command(1, 0) + END)], ["这扇门被锁住了。"])
module("t_plot13", [("plot13", command(1, 0) + command(2, 1) + END)], ["亚辛族首领：人类，你竟能把我逼到这个地步！"])
module("loding", [("lodmap", command(5, -1, -1, -1) + END)], [])

# test data: a module for the ScriptEngine's rules (registers, conditions and jumps, host values, calls, waits)
setreg = lambda r, v: bytes([5, 11, 1, r, 6]) + be(v)
hostreg = lambda r, fn: bytes([5, 18, 1, r, 0, fn]) + be(0)
unless = lambda op, r, v, target: bytes([5, 5, op, 1, r, 6]) + be(v) + be(target)  # else jump to target
GT, LT, EQ = 12, 13, 16
def cond(at):
    c = setreg(0, 5)
    c += unless(GT, 0, 3, at + len(c) + 28) + command(3, 0, 1)
    c += unless(LT, 0, 3, at + len(c) + 28) + command(3, 0, 9)
    return c + command(3, 1, 2) + END
def host(at):
    c = hostreg(1, 2)
    return c + unless(EQ, 1, 7, at + len(c) + 28) + command(3, 2, 1) + END
module("rules", [("cond", cond), ("host", host), ("callee", command(3, 3, 4) + END),
                 ("call", bytes([5, 10, 2]) + command(3, 4, 5) + END), ("wait", command(1, 0) + command(3, 5, 6) + END),
                 ("now", command(3, 6, 7) + END), ("bad", bytes([5, 19]) + be(100000))], ["等一下"], os.path.join(R, "..", "..", "test", "resources"))

# test data: one piece 200 pixels wide, and a mob file whose one object has a flag with a high byte (0x0102)
TEST = os.path.join("..", "..", "test", "resources")
put(os.path.join(TEST, "da", "wide.dat"), h(1) + bytes([200, 2, 0]) + bytes([1]) * 400)
put(os.path.join(TEST, "mp", "flag.mob"), h(1) + h(0) + h(1) + h(0) + h(0)
    + h(1) + h(2) + h(3) + bytes([0]) + h(0) + h(0x102) + name("", 20) + h(300) + b"\0" * 11)
