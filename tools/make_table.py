#!/usr/bin/env python3
"""Writes src/main/resources/res/table.cdb: the table in the format PinballCanvas.buildTables reads.

Run from the project root: python3 tools/make_table.py

The board is 240x415 pixels, y down. The file holds:
  int object count (one board slot per object shape)
  short type-table size, then per entry: byte sprite type, UTF name (never loaded as an image)
  short sprite count, then per sprite: int id, byte type-table index, byte speed code, short x, y,
      byte shape count, then per shape: int object id, byte kind (0 rect x1 y1 x2 y2, 1 circle
      x y diameter), byte property (1 flipper values, 2 enabled, 3 board bounds, 4 bumper,
      5 kicker), the property's data, then the object's script block
  short path count, then per path: int id, byte 0, byte flip type (0 a zone, 1 linked into
      another), UTF start height, UTF end height, 8 UTF linked path ids, byte gate setting
      (1 closes the last end, 2 the first), the path's script block, int point count, points.
A script block is a short entry count, then per entry a byte kind and three action lists: kind 0
(on hit / on a zone completed: actions, alternate actions, conditions), kind 1 (trigger, tested
every frame: actions, unused, conditions). The display-script object's entries are the HUD
display steps, each one list of display events.

Scripts are added with the helpers below: Action(...) for one action or condition,
hit(...)/trigger(...)/step(...) for entries, then appended to an object's or path's scripts.
"""
import os
import struct

OUT = os.path.join(os.path.dirname(os.path.abspath(__file__)), '..', 'src', 'main', 'resources', 'res', 'table.cdb')

# Ids PinballCanvas and SceneView look for.
DISPLAY_ID = -1253848971
GATE_ID = -1754547419
EFFECTS_ID = -1916286831


class Action:
    """One action (or condition): an id and its payload, given as rows of bytes (kind 0) or rows
    of ints (kind 2), or nothing (kind 4)."""

    def __init__(self, action_id, b=None, i=None):
        self.action_id, self.b, self.i = action_id, b, i

    def write(self, w):
        w.byte(self.action_id)
        rows = self.b if self.b is not None else self.i
        if rows is None:
            w.byte(4)
            return
        w.byte(0 if self.b is not None else 2)
        w.byte(len(rows))
        w.byte(len(rows[0]))
        for row in rows:
            assert len(row) == len(rows[0])
            for v in row:
                if self.b is not None:
                    w.byte(v)
                else:
                    w.int(v)


# Common actions.
def add_score(points):
    return Action(2, i=[[points]])


def enable_slots(slots):
    return Action(8, i=[[s, 0] for s in slots])


def set_object_state(object_id, state):
    return Action(4, i=[[object_id, state]])


def object_state_is(object_id, state):
    """Condition 3."""
    return Action(3, i=[[object_id, state]])


START_BONUS = Action(39)  # the ball is lost (or saved while the power is on)
PROGRESS = Action(21)  # one hit toward the random award; shows the options bar
RANDOM_AWARD = Action(10)
JACKPOT = Action(22)
MULTIPLIER_UP = Action(48)
OPEN_GATE = Action(31)  # hides the gate, takes the ball to the launch position, pauses
COMPLETE_MODE = Action(32)
CLEAR_BONUS_STATE = Action(33)
# Byte payloads are rows of bytes, so their values (and waits) stay within -128..127.
def show(step_index): return Action(5, b=[[step_index]])  # the HUD plays that display step
def lamp(target): return Action(41, b=[[target]])  # lit if the current mode has the target
def zone_add(zone, amount): return Action(12, i=[[zone, amount]])
def zone_set(zone, value): return Action(29, i=[[zone, value]])
def zone_points(zone): return Action(1, i=[[zone, 0]])  # 100000 + 10000 * the zone's value
def start_timer(slot, seconds): return Action(14, i=[[slot, seconds]])
def add_time(slot, seconds): return Action(38, b=[[slot, seconds]])
def time_points(slot): return Action(34, b=[[slot]])  # 100000 a second left
def end_timer(slot): return Action(35, i=[[slot]])
def set_counter_a(value): return Action(15, b=[[value]])
def effect(sprite_id, code, repeat, back): return Action(42, i=[[sprite_id, code, repeat, back]])


def hold_ball(vx, vy):
    """Action 17 with no path (shot -1): the ball is held where PinballCanvas puts it for the
    hitting object (the saucer), until an award resumes it with velocity (vx, vy) px/substep."""
    return Action(17, i=[[-1, 0, 0, vx, vy, 0, -1]])


# Conditions. Condition 11 (timer_is) ends the check, so it comes last in its list.
TIMER_RUNNING, TIMER_EXPIRED, TIMER_HURRY = 0, 1, 2
def bonus_ready(): return Action(13, b=[[0]])  # all the progress hits are made
def zone_value_at_least(zone, value): return Action(4, i=[[zone, 0, value]])
def timer_is(slot, kind, limit=0): return Action(11, i=[[slot, kind, limit]])
def mode_is(mode): return Action(1, b=[[mode]])
def bonus_state_is(value): return Action(20, b=[[value]])
def counter_a_is(value): return Action(9, b=[[value]])


# HUD display events (the entries of a display step). A wait of FOREVER holds the step until a
# script shows another.
FOREVER = -1
def animation(index, wait): return Action(23, b=[[index, wait]])
def message(index, wait): return Action(24, b=[[index, wait]])  # StringKeys.MESSAGES[index]
def timer_view(slot, wait, anim): return Action(25, b=[[slot, wait, anim]])
def timer_percent(slot, wait): return Action(45, b=[[slot, wait]])
def zone_score(wait): return Action(26, b=[[wait]])
def banner(wait): return Action(27, b=[[wait]])  # the ball number and score, then the modes done
def counter(value, wait): return Action(36, i=[[value, wait]])
def time_score(wait): return Action(44, b=[[wait]])
def goto(step_index): return Action(28, b=[[step_index]])


# Script entries.
def hit(actions, alternate=(), conditions=()):
    return (0, list(actions), list(alternate), list(conditions))


def trigger(actions, conditions):
    return (1, list(actions), [], list(conditions))


def step(*events):
    """A display step: display events such as Action(23, b=[[animation, wait]])."""
    return (0, list(events), [], [])


class Writer:
    def __init__(self):
        self.data = bytearray()

    def byte(self, v):
        self.data += struct.pack('>b', v)

    def short(self, v):
        self.data += struct.pack('>h', v)

    def int(self, v):
        self.data += struct.pack('>i', v)

    def utf(self, s):
        b = s.encode('utf-8')
        self.short(len(b))
        self.data += b

    def actions(self, acts):
        self.byte(len(acts))
        for a in acts:
            a.write(self)

    def scripts(self, entries):
        self.short(len(entries))
        for kind, first, second, third in entries:
            self.byte(kind)
            self.actions(first)
            self.actions(second)
            self.actions(third)


class Obj:
    """One object: a board shape (its slot) with a property and scripts."""

    def __init__(self, name, object_id, shape, prop=0, extra=None, scripts=None):
        self.name, self.id, self.shape, self.prop = name, object_id, shape, prop
        self.extra = extra
        self.scripts = scripts if scripts is not None else []
        self.slot = None


def rect(x1, y1, x2, y2):
    return ('rect', x1, y1, x2, y2)


def circle(x, y, radius):
    return ('circle', x, y, radius)


class Sprite:
    def __init__(self, sprite_id, sprite_type, x, y, objects=()):
        self.id, self.type, self.x, self.y, self.objects = sprite_id, sprite_type, x, y, list(objects)


class Path:
    def __init__(self, name, path_id, flip, heights, points, links=(), gates=0, scripts=None):
        self.name, self.id, self.flip, self.heights, self.points = name, path_id, flip, heights, points
        self.links, self.gates = list(links), gates
        self.scripts = scripts if scripts is not None else []


# ---- the table ----------------------------------------------------------------------------
# Ball launch (Layout.ballStartX/Y): (226, 392), at the foot of the shooter lane (x 213..240).
BOARD_ID = 100

# The 15 flipper values: x, y, length, rest angle, up angle for the left flipper, the right one
# and the upper right one. Angles are degrees counterclockwise from +x, y up (TableScene turns the
# 3D flippers by angle - 90).
FLIPPERS = [66, 366, 32, -25, 25,
            146, 366, 32, 205, 155,
            204, 200, 26, 250, 205]

board = Obj('bounds', BOARD_ID, rect(0, 0, 240, 415), 3)
flipper_values = Obj('flippers', 101, rect(-40, -40, -30, -30), 1, FLIPPERS)
display = Obj('display', DISPLAY_ID, rect(-20, -40, -10, -30))
lane_wall = Obj('lane wall', 102, rect(210, 100, 213, 415))
lane_kicker = Obj('lane kicker', 103, rect(213, 402, 240, 415), 5)
guide_left = Obj('left guide', 104, circle(0, 420, 86))
# The right guide is a chain of small circles from the lane wall down to the right flipper: a
# big circle there would reach into the shooter lane.
guide_right = [Obj('right guide %d' % (n + 1), 150 + n, circle(207 - 21 * n // 2, 316 + 13 * n // 2, 9)) for n in range(6)]
deflector = Obj('deflector', 106, circle(244, 40, 30))
bumpers = [Obj('bumper %d' % (n + 1), 110 + n, circle(x, y, 14), 4)
           for n, (x, y) in enumerate([(66, 120), (146, 120), (106, 165)])]
slings = [Obj('left sling', 120, rect(46, 250, 52, 300), 5),
          Obj('right sling', 121, rect(160, 250, 166, 300), 5)]
# The right target stands 12.6 pixels from the saucer, more than the ball's width (12), so the ball
# cannot come to rest between them.
targets = [Obj('left target', 130, rect(80, 30, 83, 60), 2),
           Obj('right target', 131, rect(132, 30, 135, 60), 2)]
drain = Obj('drain', 140, rect(70, 404, 142, 415), 2)
# The saucer between the top targets: PinballCanvas holds a ball that action 17 stops here (object
# id 992264944) at (114, 86), just below the shape.
SAUCER_ID = 992264944
saucer = Obj('saucer', SAUCER_ID, circle(114, 70, 8), 2)

# The five lamps the random award's light pattern sets (and the attract sweep lights).
PATTERN_LAMPS = [-1949391416, -2036735807, -265488262, 1056170036, 1953110996]

sprites = [
    Sprite(1, 0, 0, 0, [board, flipper_values, display, lane_wall, lane_kicker, guide_left, deflector] + guide_right),
    Sprite(14, 14, 66, 120, [bumpers[0]]),
    Sprite(15, 15, 146, 120, [bumpers[1]]),
    Sprite(16, 16, 106, 165, [bumpers[2]]),
    Sprite(17, 17, 49, 275, [slings[0]]),
    Sprite(18, 18, 163, 275, [slings[1]]),
    Sprite(19, 19, 81, 45, [targets[0]]),
    Sprite(20, 20, 133, 45, [targets[1]]),
    Sprite(30, 30, 106, 409, [drain]),
    Sprite(21, 0, 114, 70, [saucer]),
    Sprite(GATE_ID, 12, 106, 200),
    Sprite(EFFECTS_ID, 12, 106, 100),
] + [Sprite(lamp_id, 13, 66 + 20 * n, 330) for n, lamp_id in enumerate(PATTERN_LAMPS)]

# Paths: the ramp climbs from the left (entered at its first point only) and comes down on the
# right; the loop runs round the top, entered at either end.
ramp_up = Path('ramp', 200, 0, (0, 400), [(45, 210), (45, 170), (40, 120), (45, 80), (70, 55), (100, 48)],
               links=[202], gates=1)
loop = Path('loop', 201, 0, (0, 0), [(14, 240), (14, 40), (40, 14), (106, 10), (172, 14), (198, 40), (198, 240)])
ramp_down = Path('ramp down', 202, 1, (400, 0), [(125, 50), (150, 70), (162, 110), (160, 160), (150, 200), (140, 240)])
paths = [ramp_up, loop, ramp_down]
RAMP, LOOP = 0, 1  # zone indices
HURRY_TIMER = 0  # timer slot

STEP_COUNT = 4  # board substeps a frame (Ball.stepCount)

objects = [o for s in sprites for o in s.objects]
for slot, o in enumerate(objects):
    o.slot = slot

# ---- the rules ----------------------------------------------------------------------------
# Display steps the scripts show (action 5), and StringKeys.MESSAGES indices.
(STEP_RAMP, STEP_LOOP, STEP_JACKPOT, STEP_TIME_BONUS, STEP_TIME_OUT, STEP_GATE, STEP_HURRY,
 STEP_ERA) = range(2, 10)
STEP_START, STEP_BANNER, STEP_SAVED = 26, 27, 43
(MSG_JACKPOT, MSG_MULTIPLIER, MSG_ERA_COMPLETE, MSG_CHOOSE_ERA) = (2, 3, 4, 5)
(MSG_RAMP, MSG_LOOP) = (9, 10)
(MSG_HURRY, MSG_TIME_OUT, MSG_GATE_OPEN, MSG_TIME_BONUS) = (14, 15, 17, 21)
FINAL_MODE_POINTS = 5000000  # GameState.completeMode(4)

# Modes light their targets (GameState: typedSprites 0-2 bumpers, 3-4 slings, 5-6 targets). The
# bumpers and targets count toward the random award (the options bar shows what is left).
for n, o in enumerate(bumpers):
    o.scripts = [hit([add_score(1000), lamp(n), PROGRESS])]
for n, o in enumerate(slings):
    o.scripts = [hit([add_score(500), lamp(3 + n)])]
for n, o in enumerate(targets):
    o.scripts = [hit([add_score(100), lamp(5 + n), PROGRESS])]
# The ball is lost, and with it a bonus hold.
drain.scripts = [hit([START_BONUS, CLEAR_BONUS_STATE])]
# The saucer: once the progress hits are made it holds the ball for the random award (every
# outcome lets it go downward); until then it is one more progress hit.
saucer.scripts = [hit([hold_ball(1, 3), RANDOM_AWARD], alternate=[add_score(5000), PROGRESS],
                      conditions=[bonus_ready()])]

# Ramp passes: zone points and a count. A bonus hold (random award) makes a pass the jackpot, and
# so does a pass in the hurry-up, with 100000 a second left. The final mode, which has no targets,
# is completed by a ramp pass. The second pass blinks the gate, the third opens it (the drop
# sequence, then the choice of mode); its display step comes last to stay on the HUD.
ramp_up.scripts = [
    hit([zone_add(RAMP, 1), zone_points(RAMP), show(STEP_RAMP)]),
    hit([JACKPOT, CLEAR_BONUS_STATE, effect(EFFECTS_ID, 1, 10, 0), show(STEP_JACKPOT)],
        conditions=[bonus_state_is(1)]),
    hit([time_points(HURRY_TIMER), end_timer(HURRY_TIMER), JACKPOT, show(STEP_TIME_BONUS)],
        conditions=[timer_is(HURRY_TIMER, TIMER_RUNNING)]),
    hit([COMPLETE_MODE, show(STEP_ERA)], conditions=[mode_is(4)]),
    hit([effect(GATE_ID, 4, 0, 0)], conditions=[zone_value_at_least(RAMP, 1)]),
    hit([zone_set(RAMP, 0), OPEN_GATE, effect(GATE_ID, 6, 0, 0), show(STEP_GATE)],
        conditions=[zone_value_at_least(RAMP, 2)]),
]
# Loop passes: zone points, the multiplier, and the 20-second hurry-up (10 seconds more if it runs).
loop.scripts = [
    hit([zone_add(LOOP, 1), zone_points(LOOP), MULTIPLIER_UP, effect(EFFECTS_ID, 2, 5, 0), show(STEP_LOOP)]),
    hit([add_time(HURRY_TIMER, 10)], alternate=[start_timer(HURRY_TIMER, 20), set_counter_a(0)],
        conditions=[timer_is(HURRY_TIMER, TIMER_RUNNING)]),
]
# Triggers on the board object: the setup, once (while the board's state is 0), enables the hit
# reports of the bumpers and slingshots; the hurry-up's last 10 seconds (once: counter A) blink the
# crystal and show the time left; its end clears the timer.
board.scripts = [
    trigger([enable_slots([o.slot for o in bumpers + slings]), set_object_state(BOARD_ID, 1)],
            [object_state_is(BOARD_ID, 0)]),
    trigger([set_counter_a(1), effect(EFFECTS_ID, 3, 5, 0), show(STEP_HURRY)],
            [counter_a_is(0), timer_is(HURRY_TIMER, TIMER_HURRY, 10)]),
    trigger([end_timer(HURRY_TIMER), show(STEP_TIME_OUT)], [timer_is(HURRY_TIMER, TIMER_EXPIRED)]),
]

# The HUD display script: step 26 is the start of a ball (its animation, once ended before the
# launch, brings the high-score panel), 43 the ball saved; both go on to step 27, which shows the
# ball number and score (no end). The steps above tell what happened and go back to 27; the
# others show an animation and return there.
WAIT = 30
steps = [step(animation(n % 10, WAIT), goto(STEP_BANNER)) for n in range(44)]
steps[STEP_START] = step(animation(0, 0), goto(STEP_BANNER))
steps[STEP_BANNER] = step(banner(FOREVER))
steps[STEP_SAVED] = step(animation(9, 0), goto(STEP_BANNER))
steps[STEP_RAMP] = step(message(MSG_RAMP, 10), zone_score(60), goto(STEP_BANNER))
steps[STEP_LOOP] = step(message(MSG_LOOP, 10), zone_score(40), message(MSG_MULTIPLIER, 20), message(MSG_HURRY, 10),
                        timer_percent(HURRY_TIMER, FOREVER))
steps[STEP_JACKPOT] = step(animation(2, 0), message(MSG_JACKPOT, 60), goto(STEP_BANNER))
steps[STEP_TIME_BONUS] = step(message(MSG_TIME_BONUS, 10), time_score(60), message(MSG_JACKPOT, 40), goto(STEP_BANNER))
steps[STEP_TIME_OUT] = step(message(MSG_TIME_OUT, 60), goto(STEP_BANNER))
steps[STEP_GATE] = step(message(MSG_GATE_OPEN, 60), message(MSG_CHOOSE_ERA, 120), goto(STEP_BANNER))
steps[STEP_HURRY] = step(timer_view(HURRY_TIMER, FOREVER, 3))
steps[STEP_ERA] = step(animation(4, 0), message(MSG_ERA_COMPLETE, 30), counter(FINAL_MODE_POINTS, 60), goto(STEP_BANNER))
display.scripts = steps


def write():
    assert objects[0] is board, 'the board bounds come first'
    w = Writer()
    w.int(len(objects))
    types = sorted(set(s.type for s in sprites))
    w.short(len(types))
    for t in types:
        w.byte(t)
        w.utf('type%d' % t)
    w.short(len(sprites))
    for s in sprites:
        w.int(s.id)
        w.byte(types.index(s.type))
        w.byte(0)
        w.short(s.x)
        w.short(s.y)
        w.byte(len(s.objects))
        for o in s.objects:
            w.int(o.id)
            kind = o.shape[0]
            if kind == 'rect':
                w.byte(0)
                for v in o.shape[1:]:
                    w.short(v)
            else:
                w.byte(1)
                w.short(o.shape[1])
                w.short(o.shape[2])
                w.short(o.shape[3] * 2)  # the file keeps the diameter
            w.byte(o.prop)
            if o.prop == 1:
                for v in o.extra:
                    w.utf(str(v))
            elif o.prop == 3:
                w.byte(sum(1 for p in paths if p.flip == 0))
                w.byte(STEP_COUNT)
            w.scripts(o.scripts)
    w.short(len(paths))
    for p in paths:
        w.int(p.id)
        w.byte(0)
        w.byte(p.flip)
        w.utf(str(p.heights[0]))
        w.utf(str(p.heights[1]))
        links = p.links + [-1] * (8 - len(p.links))
        for link in links:
            w.utf(str(link))
        w.byte(p.gates)
        w.scripts(p.scripts)
        assert len(p.points) <= 20
        w.int(len(p.points))
        for x, y in p.points:
            w.short(x)
            w.short(y)
    with open(OUT, 'wb') as f:
        f.write(w.data)


if __name__ == '__main__':
    write()
    for o in objects:
        print('slot %2d  id %11d  %s' % (o.slot, o.id, o.name))
    for n, p in enumerate(p for p in paths if p.flip == 0):
        print('path slot %d  id %d  %s (zone %d)' % (n, p.id, p.name, paths.index(p)))
