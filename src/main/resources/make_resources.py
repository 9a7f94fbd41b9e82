#!/usr/bin/env python3
# Writes every data file (/a.bin ...) and placeholder PNG of the game into this directory.
# Layouts: the readers in src/main/java/unnamed (GameCanvas, AnimationData, Catalog, UnitInfo, SkillInfo).
# Run: python3 make_resources.py
import os, struct, zlib

OUT = os.path.dirname(os.path.abspath(__file__))

def u8(v): return struct.pack('>B', v & 0xFF)
def s8(v): return struct.pack('>b', v)
def u16(v): return struct.pack('>H', v & 0xFFFF)
def s16(v): return struct.pack('>h', v)
def u32(v): return struct.pack('>I', v & 0xFFFFFFFF)
def utf(s): b = s.encode('utf-8'); return u16(len(b)) + b

def png(w, h, rgba):
    # flat-colour RGBA PNG (alpha 0 = transparent); rgba may be a function (x, y) -> tuple
    rows = b''.join(b'\0' + b''.join(bytes(rgba(x, y) if callable(rgba) else rgba) for x in range(w)) for y in range(h))
    def chunk(t, d): return struct.pack('>I', len(d)) + t + d + struct.pack('>I', zlib.crc32(t + d) & 0xFFFFFFFF)
    return (b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', w, h, 8, 6, 0, 0, 0))
            + chunk(b'IDAT', zlib.compress(rows, 9)) + chunk(b'IEND', b''))

def write(name, data):
    with open(os.path.join(OUT, name), 'wb') as f: f.write(data)

def container(entries):  # indexed container: u16 N ; N x {u32 end ; u16 alias=0xFFFF} ; data
    out, end = u16(len(entries)), 0
    for e in entries: end += len(e); out += u32(end) + u16(0xFFFF)
    return out + b''.join(entries)

def table(types, rows, fmt):  # u8 C ; C x u8 type ; u16 R ; rows (fmt: U=UTF, h=s16, b=s8)
    out = u8(len(types)) + bytes(types) + u16(len(rows))
    for r in rows:
        for f, v in zip(fmt, r): out += utf(v) if f == 'U' else s16(v) if f == 'h' else s8(v)
    return out

# ---------------------------------------------------------------- UI images (ResourcePaths.paths)
T = (0, 0, 0, 0)
UI = {  # name: (w, h, colour)
 'cg1': (120, 80, (90, 60, 40, 255)), 'cg3': (120, 80, (60, 90, 40, 255)), 'cg2': (120, 80, (40, 60, 90, 255)),
 'g9': (160, 80, (200, 40, 40, 255)), 'hit_num': (100, 16, (255, 200, 0, 255)), 'hit_str': (64, 32, (255, 150, 0, 255)),
 'light': (360, 360, T), 'hurtNum1': (100, 12, (255, 0, 0, 255)), 'hurtNum0': (100, 12, (255, 255, 255, 255)),
 'icon': (32, 32, (200, 0, 0, 255)), 'name_cao': (120, 40, (80, 80, 160, 255)), 'name_diao': (120, 40, (200, 80, 160, 255)),
 'mian_menu_str': (120, 180, (230, 200, 120, 255)), 'name_liu': (120, 40, (80, 160, 80, 255)),
 'name_lv': (120, 40, (160, 80, 80, 255)), 'name_zuo': (120, 40, (120, 120, 120, 255)), 'num_level': (100, 10, (255, 255, 0, 255)),
 'p002': (60, 60, (0, 128, 255, 255)), 'p005': (60, 60, (0, 200, 128, 255)), 'p001': (60, 60, (255, 128, 0, 255)),
 'name_zhao': (120, 40, (60, 120, 220, 255)), 'p006': (60, 60, (128, 0, 255, 255)), 'qq_logo': (160, 80, (0, 120, 220, 255)),
 'skill_icon': (240, 24, (100, 180, 255, 255)), 'skill_name': (40, 64, (220, 220, 180, 255)),
 'system_str': (720, 20, (230, 200, 120, 255)), 'suduxian': (90, 90, T), 't_cao_n': (100, 140, (80, 80, 160, 255)),
 'sign': (90, 18, (255, 255, 255, 255)), 't_diao_n': (100, 140, (200, 80, 160, 255)), 't_liu_n': (100, 140, (80, 160, 80, 255)),
 't_lv_n': (100, 140, (160, 80, 80, 255)), 't_zhao_n': (100, 140, (60, 120, 220, 255)), 'ui_blood': (110, 40, (90, 60, 30, 255)),
 'ui_enemy_point': (70, 12, (120, 30, 30, 255)), 'ui_boss_point': (170, 10, (150, 0, 0, 255)),
 'ui_equip_words': (25, 40, (200, 180, 120, 255)), 'ui_gold_frame': (90, 20, (180, 150, 40, 255)),
 'ui_corner': (10, 11, (200, 170, 90, 255)), 't_zuo_n': (100, 140, (120, 120, 120, 255)), 'ui_frame': (40, 10, (200, 170, 90, 255)),
 'ui_num': (66, 10, (255, 255, 255, 255)), 'ui_pointer': (16, 16, (255, 255, 0, 255)), 'ui_gold_num': (60, 10, (255, 220, 0, 255)),
 'ui_goods': (304, 16, (0, 200, 120, 255)), 'ui_head': (24, 24, (60, 120, 220, 255)), 'ui_rect': (16, 16, (255, 255, 255, 255)),
 'ui_scrol_down': (7, 7, (200, 200, 200, 255)), 'ui_property_worlds': (128, 12, (230, 200, 120, 255)),
 'ui_skill': (64, 16, (100, 180, 255, 255)), 'ui_skill_num': (60, 8, (255, 255, 255, 255)), 'ui_select': (20, 20, (255, 255, 0, 255)),
 'ui_select_item': (480, 24, (160, 120, 60, 255)), 'ui_scrol_up': (7, 7, (200, 200, 200, 255)),
 'weapon_07': (32, 48, (160, 160, 160, 255)), 'weapon_06': (32, 48, (200, 200, 60, 255)), 'weapen': (16, 16, (160, 160, 160, 255)),
 'ui_skill_point': (24, 8, (255, 255, 255, 255)), 'zhuda': (100, 100, (60, 120, 220, 255)), 'weapon_08': (32, 48, (200, 60, 60, 255)),
 'back_image_0': (360, 30, (70, 40, 20, 255)), 'back_image_1': (100, 60, (90, 60, 30, 255)), 'mainmenu_back': (360, 360, (110, 70, 40, 255)),
}
for n, (w, h, c) in UI.items(): write(n + '.png', png(w, h, c))

# tiles (Resources.tileNames): 64x64 = 16 tiles of 16x16, tile k a flat colour; 0/1 ground, 2 wall, 3 exit
TILE = {'grassland_til': [(60, 140, 60, 255), (70, 150, 70, 255), (90, 70, 50, 255), (230, 230, 60, 255)],
        'city_til': [(150, 140, 120, 255), (160, 150, 130, 255), (80, 80, 90, 255), (230, 230, 60, 255)],
        'Wetland_til': [(60, 110, 110, 255), (70, 120, 120, 255), (40, 60, 80, 255), (230, 230, 60, 255)]}
for n, cols in TILE.items():
    write(n + '.png', png(64, 64, lambda x, y, c=cols: c[min(y // 16 * 4 + x // 16, 3)]))

# ---------------------------------------------------------------- /ai.bin: animation images 0..66 (Resources.imageNames)
BIG = {25: (120, 120, 120), 26: (80, 160, 80), 27: (120, 120, 160), 52: (200, 40, 40), 54: (220, 120, 40), 63: (40, 90, 230),
       41: (120, 40, 160), 42: (160, 0, 0), 57: (140, 100, 60), 58: (100, 100, 100), 11: (160, 160, 200)}
def anim_png(k):
    if k in BIG: return png(32, 48, BIG[k] + (255,))
    return png(16, 16, ((k * 53) % 256, (k * 97) % 256, (k * 151) % 256, 255))
write('ai.bin', container([u16(len(p)) + p for p in [anim_png(k) for k in range(67)]]))

# ---------------------------------------------------------------- /a.bin: animations 0..66 (AnimationData.load)
def mod(slot, w, h, dx, dy): return (slot, 0, 0, w, h, dx, dy, 0)
def frame(mods=(), atk=(0, 0, 0, 0), body=(0, 0, 0, 0)):
    out = u8(len(mods))
    for m in mods: out += u8(m[0]) + b''.join(s16(v) for v in m[1:7]) + u8(m[7])
    return out + b''.join(s16(v) for v in atk + body)
def anim(flags, imgs, frames, act_frame, nact=64):  # every action: no movement, one step (frame, 4 ticks)
    out = u8(flags) + u8(len(imgs)) + b''.join(u16(i) for i in imgs) + u8(len(frames)) + b''.join(frames) + u8(nact)
    for a in range(nact): out += bytes(5) + u8(1) + u8(act_frame(a)) + u8(4)
    return out
BODY = (-10, -12, 10, 0)
def actor(flags, img, atk, attack_actions, slot1=False):  # 32x48 body; frame 1 = attack (box + optional flash)
    f0 = frame([mod(0, 32, 48, -16, -48)], body=BODY)
    f1 = frame([mod(0, 32, 48, -16, -48)] + ([mod(1, 16, 16, -8, -40)] if slot1 else []), atk=atk, body=BODY)
    return anim(flags, img, [f0, f1], lambda a: 1 if a in attack_actions else 0)
def small(flags, img, atk=(0, 0, 0, 0), body=(0, 0, 0, 0)):
    return anim(flags, [img], [frame([mod(0, 16, 16, -8, -16)], atk, body)], lambda a: 0)
PLAYER_ATTACK = set(range(8, 28)) | set(range(32, 44))
ENEMY_ATTACK = set(range(8, 12))
A = {}
for t in range(67): A[t] = small(0, 50)                       # effects / scenery: no boxes
for t in (0, 1, 2, 3): A[t] = anim(1, [], [frame()], lambda a: 0)  # logic units
A[4] = actor(8, [63, 64, 65], (-28, -40, 28, 16), PLAYER_ATTACK, slot1=True)
for t, img in ((7, 52), (10, 52), (13, 52), (8, 54), (15, 54), (9, 26), (14, 26), (11, 58), (12, 27), (26, 41), (27, 42)):
    A[t] = actor(12, [img, 64], (-24, -36, 24, 12), ENEMY_ATTACK, slot1=True)
for t, img in ((5, 62), (17, 61), (18, 35), (19, 16), (66, 16)):   # player side projectiles / skills
    A[t] = small(0, img, atk=(-10, -16, 10, 0))
for t, img in ((48, 20), (49, 0), (50, 18), (51, 19), (52, 16)):   # enemy projectiles
    A[t] = small(4, img, atk=(-6, -12, 6, 0))
A[45] = small(4, 23, atk=(-8, -16, 8, 0))                       # item drop
A[44] = small(0, 24); A[47] = small(0, 10); A[64] = small(0, 3); A[65] = small(0, 50)
A[22] = A[29] = small(10, 34, body=(-8, -12, 8, 0))             # destructible
for t, img in ((30, 25), (31, 11), (32, 27)):                   # NPCs: solid
    A[t] = actor(2, [img], (0, 0, 0, 0), ())
A[33] = small(0, 22)                                            # exit marker
write('a.bin', container([u16(len(A[t])) + A[t] for t in range(67)]))

# ---------------------------------------------------------------- /p0.bin: maps (2 layers: s16 ground, s8 collision)
def gamemap(cols, rows, exits=()):
    g = [[3 if x in (0, cols - 1) or y in (0, rows - 1) else 1 + (x + y) % 2 for x in range(cols)] for y in range(rows)]
    c = [[2 if x in (0, cols - 1) or y in (0, rows - 1) else 1 for x in range(cols)] for y in range(rows)]
    for (x, y) in exits: g[y][x] = 4
    out = u8(2) + s8(0) + s16(cols) + s16(rows) + s8(16) + s8(16) + b''.join(s16(v) for r in g for v in r)
    return out + s8(0) + s16(cols) + s16(rows) + s8(16) + s8(16) + b''.join(s8(v) for r in c for v in r)
write('p0.bin', container([gamemap(40, 30, [(37, 20), (38, 20), (37, 21), (38, 21)]), gamemap(40, 40)]))

# ---------------------------------------------------------------- /s.bin: strings
S = ['老者', '赵将军，村外有∧贼兵∨作乱，请替老夫除掉他们！^杀敌后回来找我。', '商人', '客官要些什么？',
     '买卖东西', '鉴宝', '交任务', '离开', '多谢将军！这些银两请收下。', '前方是贼营，小心！', '贼首', '赵云！纳命来！',
     '付费剧情：继续冒险需要激活正版。', '正版已激活，剧情继续！', '村民', '请先找老者接下讨贼的任务。', '村外还有贼兵，除尽了再来。',
     '讨贼的任务已经交过了。']
write('s.bin', u16(len(S)) + b''.join(utf(s) for s in S))

# ---------------------------------------------------------------- /task.bin
write('task.bin', table([0, 0], [('讨贼', '消灭村外的贼兵，回去找老者。'), ('擒贼首', '在贼营击败贼首。')], 'UU'))

# ---------------------------------------------------------------- /goods.bin (name, desc, price, type 4/5/6 equip, kind 1/2 stone,
# level (stone: success %), category (0 = portable shop), icon (ui_goods cell; weapon look 15..18), base, bonus, effect)
G = [('小还丹', '回复50点生命', 100, 0, 0, 0, 0, 0, 50), ('大还丹', '回复150点生命', 300, 0, 0, 0, 0, 1, 150)]
G += [('%d级强化石' % i, '强化装备', 200 * i, 0, 1, 100 - 8 * i, 1, 2, i) for i in range(1, 10)]  # 2..10
G += [('神秘宝玉', '交给鉴宝师鉴定', 500, 0, 0, 0, 0, 3, 0), ('强化石', '强化装备', 300, 0, 1, 80, 0, 2, 5)]  # 11, 12
G += [('%d级洗点石' % i, '清除强化', 200 * i, 0, 2, 100, 1, 4, 0) for i in range(1, 4)] + [('洗点石', '清除强化', 300, 0, 2, 100, 0, 4, 0)]  # 13..16
G += [('折扣卡', '购物打折', 100, 0, 0, 0, 1, 5, 0), ('青釭剑', '攻击+20', 2000, 4, 0, 0, 0, 16, 20), ('龙胆枪', '攻击+40', 5000, 4, 0, 0, 1, 18, 40),
      ('通关文牒', '剧情物品', 0, 0, 0, 0, 1, 6, 0), ('皮甲', '防御+10', 800, 5, 0, 0, 0, 7, 10), ('铁甲', '防御+25', 3000, 5, 0, 0, 1, 8, 25),
      ('玉佩', '防御+5', 800, 6, 0, 0, 0, 9, 5), ('护身符', '防御+10', 3000, 6, 0, 0, 1, 10, 10)]  # 17..24 (accessory: defence)
G += [('杂物%d' % i, '无用之物', 10, 0, 0, 0, 1, 11, 0) for i in range(25, 35)] + [('金钱', '银两', 0, 0, 0, 0, 1, 12, 0)]  # 25..35
G[27] = ('礼包长枪', '攻击+30', 3000, 4, 0, 0, 1, 15, 30); G[31] = ('礼包战甲', '防御+30', 3000, 5, 0, 0, 1, 13, 30)
write('goods.bin', table([0, 0, 1, 2, 2, 2, 2, 2, 1, 1, 1], [g[:9] + (0, 0) for g in G], 'UUhbbbbbhhh'))

# ---------------------------------------------------------------- /Enemy.bin (row 0 = player; formulas: hp, atk, def, hit%, dodge%, crit%, exp)
# the player's hit and crit rise 2% a weapon enhance level (WeaponLv), dodge 1% an armour + accessory level (ArrmoLv)
E = [('player', '100+Lv*20', '10+Lv*3', '5+Lv', '95+WeaponLv*2', '5+ArrmoLv', '5+WeaponLv*2', '0', 0, 0, 0, 0),
     ('贼兵', '40+Lv*10', '6+Lv*2', '1+Lv', '90', '5', '5', '3+Lv', 4, (35, 0, 60), (0, 0, 50), (12, 0, 30), (21, 0, 30)),
     ('弓手', '30+Lv*8', '8+Lv*2', '1+Lv', '90', '5', '5', '4+Lv', 4, (35, 0, 60), (1, 0, 40), (16, 0, 30), (18, 0, 30)),
     ('枪兵', '50+Lv*10', '8+Lv*2', '2+Lv', '90', '5', '5', '5+Lv', 4, (35, 0, 60), (0, 0, 50), (23, 0, 30), (2, 0, 30)),
     ('箭塔', '80+Lv*10', '8+Lv*2', '5+Lv', '90', '0', '5', '6+Lv', 4, (35, 0, 80), (11, 0, 50), (0, 0, 50), (0, 0, 50)),
     ('术士', '40+Lv*8', '10+Lv*2', '1+Lv', '90', '5', '5', '6+Lv', 4, (35, 0, 60), (13, 0, 50), (0, 0, 50), (0, 0, 50)),
     ('贼首', '400+Lv*40', '15+Lv*3', '5+Lv', '95', '10', '10', '50+Lv*5', 6, (19, 0, 100), (35, 0, 100), (0, 0, 100), (0, 0, 100)),
     ('敌将', '500+Lv*40', '18+Lv*3', '6+Lv', '95', '10', '10', '60+Lv*5', 6, (20, 0, 100), (35, 0, 100), (0, 0, 100), (0, 0, 100))]
rows = []
for e in E:
    drops = [v for d in e[9:] for v in (d if isinstance(d, tuple) else (0, 0, 0))][:12]
    drops += [0] * (12 - len(drops))
    rows.append(e[:8] + (0, 0, 0, e[8]) + tuple(drops))
write('Enemy.bin', table([0] * 8 + [1, 1, 2] + [1] * 13, rows, 'UUUUUUUUhhbhhhhhhhhhhhhh'))

# ---------------------------------------------------------------- /Skill.bin: 4 skills x 9 levels (row = skill*9 + level-1)
# name, description, attackPercent (damage % of attack), -, -, rageCost, cooldown (frames), usageHint
SK = [('破阵斩', '向前方发出剑气', '按7键释放'), ('缚龙索', '召唤缚龙索困住敌人', '按9键释放'),
      ('突击', '向前冲锋撞飞敌人', '按住*键释放'), ('护体', '护盾吸收伤害', '按#键释放')]
write('Skill.bin', table([0, 0, 1, 1, 2, 1, 1, 0], [(n, d, 100 + 20 * lv, 0, 0, 20 + 2 * lv, 60, i)
                                                    for n, d, i in SK for lv in range(9)], 'UUhhbhhU'))

# ---------------------------------------------------------------- /Fee.bin: 14 SMS products (title, successText, msgCount, unitPrice, subscription)
F = ['激活正版', '原地复活', '强化石礼包', '洗点石礼包', '折扣卡', '超值礼包', '剧情一', '剧情二', '剧情三', '剧情四',
     '两万银两', '双倍经验', '等级提升', '清屏大招']
write('Fee.bin', table([0, 0, 1, 1, 2], [(t, '购买成功：' + t, 1, 2, 0) for t in F], 'UUhhb'))

# ---------------------------------------------------------------- /c.bin: scenes
def entry(type, action, flags, x, y, team, area=(-8, -8, 8, 8), links=()):
    return (u16(16 + 2 * len(links)) + s8(type) + s8(action) + u32(flags) + u8(0) + u8(2 * len(links)) + u16(x) + u16(y) + u16(team)
            + b''.join(s16(v) for v in area) + bytes(8) + b''.join(s16(v) for v in links))
def script(sid, cmds):  # each cmd (op, args...); a -1 terminator is appended (the last command never runs)
    cmds = list(cmds) + [(-1,)]
    return s16(sid) + s16(len(cmds)) + b''.join(s8(c[0]) + u8(len(c) - 1) + b''.join(s16(a) for a in c[1:]) for c in cmds)
def group(duration, members):
    return s16(duration) + u8(len(members)) + b''.join(s16(t) + u8(len(k)) + b''.join(s16(f) + s16(a) + u8(0) + s16(x) + s16(y) + u8(0)
                                                                                 for f, a, x, y in k) for t, k in members)
def scene(entries, scripts, groups=()):
    types = sorted(set(e[2] for e in entries))
    return (u8(0) + u16(len(types)) + b''.join(u16(t) for t in types) + u16(len(entries)) + b''.join(entries)
            + u8(len(groups)) + b''.join(groups) + u8(len(scripts)) + b''.join(scripts))
# op 0 v[a] op= n (0 set, 1 add), 1 if v[a] cmp n (0 <, 1 <=, 2 >, 3 >=, 4 ==, 5 !=) else jump, 2 jump (a jump to k goes
# on at line k+1), 4 activate unit (team), 5 talk(name, text, portrait, emote, speaker, show), 6 message(text, align), 8 unit flags(team,
# awake, shown, -), 11 start task, 12 finish task, 19 give(goods, 1, n), 21 teleport(team, x, y),
# 22 change map(scene, x, y, dir), 25 appraiser, 26 NPC shop(goods...), 15 mode(2 = boss, team), 33 story gate (paid page)
SCENE0 = scene([
    entry(4, 1, 0, 160, 200, 1),                                   # 0 player
    entry(7, 1, 0, 330, 180, 2, links=(21, 1, 1)),                 # 1 melee enemy (Enemy row 1); its death activates 21
    entry(7, 1, 0, 420, 300, 3, links=(22, 1, 1)),                 # 2 melee enemy; -> 22
    entry(8, 1, 0, 500, 200, 4, links=(23, 1, 2)),                 # 3 ranged enemy (row 2); -> 23
    entry(30, 1, 0, 160, 96, 5),                                   # 4 NPC 老者
    entry(2, 1, 32, 160, 96, 6, (-32, -32, 32, 40), (-1, 6)),      # 5 talk trigger (OK in area) -> 6
    entry(1, 0, 8, 0, 0, 100),                                     # 6 runner: script 100 (talk, start task)
    entry(33, 1, 0, 600, 336, 7),                                  # 7 exit marker
    entry(2, 0, 32, 600, 336, 8, (-16, -20, 16, 16), (-1, 9)),     # 8 exit trigger (walk in) -> 9
    entry(1, 0, 8, 0, 0, 101),                                     # 9 runner: script 101 (change map)
    entry(31, 1, 0, 260, 96, 10),                                  # 10 NPC 商人
    entry(2, 1, 32, 260, 96, 11, (-32, -32, 32, 40), (-1, 12)),    # 11 trigger -> choice
    entry(3, 0, 8, 0, 0, 12, links=(3, 3, 4, 13, 5, 14, 6, 15, 7, 15)),  # 12 choice menu (3 options)
    entry(1, 0, 8, 0, 0, 102),                                     # 13 runner: NPC shop
    entry(1, 0, 8, 0, 0, 103),                                     # 14 runner: appraiser
    entry(1, 0, 8, 0, 0, 104),                                     # 15 runner: finish task + reward, once its bandits died
    entry(2, 0, 0, 400, 420, 16, (-24, -24, 24, 24), (-1, 17)),    # 16 trigger (walk in, once) -> cutscene 17
    entry(0, 0, 8, 400, 420, 20, links=(-1, 19)),                  # 17 cutscene controller (camera), group 0 -> 19
    entry(32, 1, 0, 560, 440, 21),                                 # 18 NPC 村民, walks in the cutscene
    entry(1, 0, 8, 0, 0, 105),                                     # 19 runner: script 105 (村民's errand; camera back)
    entry(1, 0, 8, 0, 0, 106),                                     # 20 runner: script 106 (activated by op 4)
    # 21..23 runners 107..109: one of 讨贼's bandits died, v13 += 1 (one runner each: a runner activated again while
    # its script runs would stall the script system, as bandits can die in the same frame)
    *[entry(1, 0, 8, 0, 0, t) for t in (107, 108, 109)],
], [script(100, [(5, 0, 1, 4, -1, 5, 1), (1, 14, 4, 0, 0, 0, 4), (11, 0), (13, 0, 2), (0, 14, 0, 0, 1, 0)]),  # task once: v14=1
    script(101, [(22, 1, 96, 320, 3)]),
    # the merchant's options ask for no OK while they run (his trigger 11 re-arms on OK, and an option chosen again
    # while its script runs would queue its runner twice); 104 also rests trigger 11 (op 8) while its messages show
    script(102, [(26, 0, 1, 12, 16, 18, 21, 23)]),
    script(103, [(25,)]),
    # 104 交任务 (v14: 讨贼 0 not taken, 1 taken, 2 paid; v13: its bandits dead): 0 rest trigger 11; 1 if v14!=0 else ->10;
    # 2 if v14==1 else ->12; 3 if v13>=3 else ->14; 4 finish; 5 clear arrow; 6 v14=2; 7 pay 500; 8 thanks; 9 ->15;
    # 10 take the task first; 11 ->15; 12 already paid; 13 ->15; 14 bandits left; 15 trigger 11 again
    script(104, [(8, 11, 0, 1, 0), (1, 14, 5, 0, 0, 0, 9), (1, 14, 4, 0, 1, 0, 11), (1, 13, 3, 0, 3, 0, 13), (12,), (13, 0, 2),
                 (0, 14, 0, 0, 2, 0), (19, 35, 1, 500), (6, 8, 1), (2, 14), (6, 15, 1), (2, 14), (6, 17, 1), (2, 14), (6, 16, 1),
                 (8, 11, 1, 1, 0)]),
    # 0 v10+=5; 1 if v10==5 else ->5; 2 give 3x大还丹; 3 goto ->6; 4,5 v11=99/77 (skipped); 6 take 小还丹; 7 teleport 村民;
    # 8 村民 action 8 once; 9 camera to point; 10 white flash; 11 event; 12 hide 村民; 13 equip 青釭剑; 14 CG narration;
    # 15 notice; 16 message (the 村民's warning; a player runs this now); 17 talk; 18 camera to player; 19 activate 106
    script(105, [(0, 10, 1, 0, 5, 0), (1, 10, 4, 0, 5, 0, 4), (19, 1, 1, 3), (2, 5), (0, 11, 0, 0, 99, 0), (0, 11, 0, 0, 77, 0),
                 (19, 0, 2, 0), (21, 21, 300, 440), (23, 21, 8, 1), (24, -1, 200, 300, 1), (10, 1, 2), (9, 0),
                 (8, 21, 1, 0, 0), (30, 0, 0, 18), (7, 1, 9, 0), (7, 0, 9, 0), (6, 9, 1), (5, 14, 9, 0, -1, 21, 1),
                 (24, 1, 0, 0, 1), (4, 106)]),
    script(106, [(0, 12, 0, 0, 1, 0)]),
    *[script(s, [(0, 13, 1, 0, 1, 0)]) for s in (107, 108, 109)]],
   # cutscene groups: s16 duration ; u8 n ; n x {s16 team ; u8 k ; k x key(s16 frame, s16 action, u8 0, s16 x, s16 y, u8 bits)}
   [group(40, [(20, [(0, 0, 400, 420), (30, 0, 480, 420)]), (21, [(0, 6, 560, 440), (30, 6, 440, 440), (39, 2, 440, 440)])])])
SCENE1 = scene([
    entry(4, 3, 0, 96, 320, 1),                                    # 0 player
    entry(9, 1, 0, 300, 200, 2, links=(-1, 2, 3)),                 # 1 spread enemy (row 3)
    entry(11, 1, 0, 380, 420, 3, links=(-1, 2, 4)),                # 2 tower (row 4)
    entry(12, 1, 0, 300, 460, 4, links=(-1, 2, 5)),                # 3 caster (row 5)
    entry(26, 1, 0, 520, 320, 5, links=(10, 3, 6)),                # 4 boss (row 6); its death activates 10
    entry(2, 0, 0, 420, 320, 6, (-40, -200, 40, 200), (-1, 6)),    # 5 trigger: near the boss -> 6
    entry(1, 0, 8, 0, 0, 200),                                     # 6 runner: boss talk + boss mode + story gate
    entry(27, 1, 8, 500, 320, 8, links=(11, 3, 7)),                # 7 second boss (row 7), inactive until 4 dies (-> 11); its
                                                                   # teleport points (x, y), (x+-100, y+50) lie inside the walls
    entry(7, 1, 0, 160, 160, 9, links=(9, 2, 1)),                  # 8 贼兵 (row 1) in waves: its death activates 9
    entry(1, 0, 8, 0, 0, 201),                                     # 9 runner: script 201, the next wave
    entry(1, 0, 8, 0, 0, 202),                                     # 10 runner: script 202, boss mode on 7 and wake it
    entry(1, 0, 8, 0, 0, 203),                                     # 11 runner: script 203, boss mode ends
], [script(200, [(5, 10, 11, 0, -1, 5, 1), (15, 2, 5), (11, 1), (13, 1, 5), (5, 0, 9, 0, -1, 5, 1), (33, 0), (6, 13, 1)]),
    script(201, [(21, 9, 160, 160), (4, 9)]),  # the fallen 贼兵 comes again from (160,160): endless kills for 破阵斩
    script(202, [(15, 2, 8), (4, 8)]), script(203, [(15, 0)])])  # op 4 ends its script: it comes last
write('c.bin', container([SCENE0, SCENE1]))

# music (AudioManager plays /music<id>.mid): 0 in game (script op 16 may pick another), 1 intro, 2 home menu
# blank: format 0, one track of one silent bar (96 ticks per quarter)
ev = b'\x83\x00\xff\x2f\x00'
for i in range(3): write('music%d.mid' % i, b'MThd' + u32(6) + u16(0) + u16(1) + u16(96) + b'MTrk' + u32(len(ev)) + ev)
