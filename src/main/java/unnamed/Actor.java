/*
 * Simulates one enemy. The constructor sets hit points, contact damage and score from kind. Each
 * update call drops the actor onto solid ground, runs the hand attack that only kinds 5 and 6
 * have, walks or turns, hurts the player on overlap, and finally plays a death animation that
 * removes the actor and may leave loot. Every solidity test goes through world.player.isSolid, and
 * all positions share one pixel space with the player and the tile map. State 0 is where the actor
 * moves and deals damage, state 8 is where it animates out, and kinds 5 and 6 use state 2 while
 * their hand extends.
 */
package unnamed;

public final class Actor {
    /**
     * y is the actor's bottom edge, since every collision box reaches upward from it. offset is
     * how far a boss hand is pushed out, and patrolDistance counts pixels walked toward
     * patrolLimit before kinds 0 and 1 turn.
     */
    int x, y, hp, maxHp, damage, kind, age, state, facing, patrolLimit,
            patrolDistance, score, offset;
    public int frame, cooldown;

    GameScreen2 world;
    int variant;

    /**
     * A kind outside 0 to 6 matches no case and keeps hp, damage and score at zero. maxHp is
     * copied after the switch, so it records the starting hp.
     */
    public Actor(int x, int y, int kind, GameScreen2 world, int variant) {
        this.x = x;
        this.y = y;
        this.kind = kind;
        this.world = world;
        this.variant = variant;
        switch (kind) {
            case 0:
                this.hp = 150;
                this.damage = 40;
                this.score = 500;
                break;
            case 1:
                this.hp = 200;
                this.damage = 45;
                this.score = 500;
                break;
            case 2:
                this.hp = 50;
                this.damage = 25;
                this.score = 300;
                break;
            case 3:
                this.hp = 100;
                this.damage = 30;
                this.score = 400;
                break;
            case 4:
                this.hp = 100;
                this.damage = 35;
                this.score = 400;
                break;
            case 5:
                this.hp = 1000;
                this.damage = 50;
                this.score = 5000;
                break;
            case 6:
                this.hp = 1500;
                this.damage = 60;
                this.score = 30000;
                break;
        }
        this.age = 0;
        this.state = 0;
        // nextInt() % 2 is -1, 0 or 1, so abs gives facing 0 (walking toward smaller x) or 1
        // (toward larger x).
        this.facing = Turret.abs(world.random.nextInt() % 2);
        this.maxHp = this.hp;
    }

    /**
     * index must be this actor's current position in world.effects, because both removal paths
     * call removeElementAt(index) with it.
     */
    public final void update(int index) {
        if (this.cooldown > 0) {
            this.cooldown--;
        }
        // Snaps to the ground. With no solid pixel under the feet, the actor drops 10 px, climbs
        // back while inside solid pixels, then steps down one, so y ends on the top solid pixel.
        // For example, from y 100 with ground starting at 105, y becomes 110, climbs to 104, and
        // ends at 105. With nothing within 10 px it falls 11 px per frame.
        if (!this.world.player.isSolid(this.x, this.y)) {
            this.y += 10;
            while (this.world.player.isSolid(this.x, this.y)) {
                this.y--;
            }
            this.y++;
        }
        if (this.kind == 5) {
            switch (this.state) {
                case 0:
                    if (Turret.abs(this.x - this.world.player.x) > 20) {
                        if (this.x > this.world.player.x) {
                            this.facing = 0;
                            this.x -= 2;
                        } else {
                            this.facing = 1;
                            this.x += 2;
                        }
                    }
                    // A hand attack starts only when the hand is fully in, age has reached 60, and
                    // the player is within 250 px horizontally and 10 to 60 px vertically. age is
                    // reset so that the next attack waits again.
                    if (this.offset <= 0 && this.age >= 60
                            && Turret.abs(this.x - this.world.player.x) < 250
                            && Turret.abs(this.y - this.world.player.y) < 60
                            && Turret.abs(this.y - this.world.player.y) > 10) {
                        this.age = 0;
                        this.state = 2;
                    }
                    // Pulls the hand in by 30 px per frame, clamped at 0. This extra age++ runs
                    // only while the hand is fully in, so together with the shared age++ below,
                    // age then climbs 2 per frame.
                    this.offset -= 30;
                    if (this.offset <= 0) {
                        this.offset = 0;
                    }
                    if (this.offset == 0) {
                        this.age++;
                    }
                    break;
                case 1:
                    // Same chase as state 0 but at 5 px per frame, with no attack check.
                    if (Turret.abs(this.x - this.world.player.x) > 20) {
                        if (this.x > this.world.player.x) {
                            this.facing = 0;
                            this.x -= 5;
                        } else {
                            this.facing = 1;
                            this.x += 5;
                        }
                    }
                    break;
                case 2:
                    // Pushes the hand out 30 px per frame until the next step would reach the hand
                    // image's width, then holds it at that width minus 30 and returns to state 0,
                    // which pulls it back. For a width of 200, offset goes 30 to 180, and at 180
                    // the test 210 >= 200 sets it to 170.
                    this.offset += 30;
                    if (this.offset + 30 >= this.world.bossHandImage.getWidth()) {
                        this.offset = this.world.bossHandImage.getWidth() - 30;
                        this.state = 0;
                    }
                    break;
                case 8:
                    // Once removed, the actor stops here, so the state-8 branch below cannot
                    // remove a second element on the same frame.
                    if (this.age == 80) {
                        this.world.effects.removeElementAt(index);
                        return;
                    }
                    break;
            }
        } else if (this.kind == 6) {
            switch (this.state) {
                case 0:
                    if (Turret.abs(this.x - this.world.player.x) > 20) {
                        if (this.x > this.world.player.x) {
                            this.facing = 0;
                            this.x -= 2;
                        } else {
                            this.facing = 1;
                            this.x += 2;
                        }
                    }
                    if (this.offset <= 0 && this.age >= 60
                            && Turret.abs(this.x - this.world.player.x) < 250
                            && Turret.abs(this.y - this.world.player.y) < 60
                            && Turret.abs(this.y - this.world.player.y) > 10) {
                        this.age = 0;
                        this.state = 2;
                    }
                    this.offset -= 30;
                    if (this.offset <= 0) {
                        this.offset = 0;
                    }
                    if (this.offset == 0) {
                        this.age++;
                    }
                    break;
                case 1:
                    if (Turret.abs(this.x - this.world.player.x) > 20) {
                        if (this.x > this.world.player.x) {
                            this.facing = 0;
                            this.x -= 5;
                        } else {
                            this.facing = 1;
                            this.x += 5;
                        }
                    }
                    break;
                case 2:
                    this.offset += 30;
                    // Same as kind 5 with a fixed 210. Offsets run 30, 60, up to 180, and at 180
                    // the test 180 + 30 >= 210 holds, so the hand stops at 180.
                    if (this.offset + 30 >= 210) {
                        this.offset = 180;
                        this.state = 0;
                    }
                    break;
                case 8:
                    // Kind 6 also leaves after 80 age ticks in state 8, before the frame-based
                    // removal below can run.
                    if (this.age == 80) {
                        this.world.effects.removeElementAt(index);
                        return;
                    }
                    break;
            }
        }
        // This shared tick drives the walk cycle, the death animation and the attack delay.
        this.age++;
        switch (this.state) {
            case 0:
                // The walk frame advances on every second tick and wraps from 2 back to 0.
                if (this.age % 2 == 0) {
                    this.frame++;
                    if (this.frame > 2) {
                        this.frame = 0;
                    }
                }
                switch (this.facing) {
                    case 0:
                        // Kinds 0 and 1 step left only if the points 30 and 60 px above the probe
                        // are free, the step stays at x >= 0, ground lies under the probe, and the
                        // patrol budget is not used up. Otherwise they turn and draw a new budget.
                        if (this.kind < 2) {
                            if (!this.world.player.isSolid(this.x - 3, this.y - 30)
                                    && !this.world.player.isSolid(this.x - 3, this.y - 60)
                                    && this.x - 2 >= 0
                                    && this.world.player.isSolid(this.x - 3, this.y)
                                    && this.patrolDistance + 2 < this.patrolLimit) {
                                this.x -= 2;
                                this.patrolDistance += 2;
                            } else {
                                this.facing = 1;
                                // nextInt() % 400 + 60 lies in -339..459, so abs gives 0..459.
                                // patrolLimit starts at 0, so these kinds turn and pick a limit on
                                // their first state-0 frame.
                                this.patrolLimit = Turret.abs(this.world.random.nextInt() % 400 + 60);
                                this.patrolDistance = 0;
                            }
                        } else if (this.kind < 5) {
                            // Kinds 2 to 4 check head room only 30 px up and have no patrol
                            // budget. They reverse only at a wall, a ledge or the left map edge.
                            if (!this.world.player.isSolid(this.x - 3, this.y - 30)
                                    && this.x - 2 >= 0
                                    && this.world.player.isSolid(this.x - 3, this.y)) {
                                this.x -= 2;
                            } else {
                                this.facing = 1;
                            }
                        } else if (this.kind == 5) {
                        }
                        break;
                    case 1:
                        if (this.kind < 2) {
                            // Moving right, the probe sits at the leading edge: x + 2 plus a fifth
                            // of the sprite image width. The right bound is the column count of
                            // tiles[0] times 30.
                            if (!this.world.player.isSolid(this.x + 2 + this.world.npc1Image.getWidth() / 5, this.y - 30)
                                    && !this.world.player.isSolid(this.x + 2 + this.world.npc1Image.getWidth() / 5, this.y - 60)
                                    && this.x + 2 + this.world.npc1Image.getWidth() / 5 <= this.world.tileMap.tiles[0].length * 30
                                    && this.world.player.isSolid(this.x + 2 + this.world.npc1Image.getWidth() / 5, this.y)
                                    && this.patrolDistance + 2 < this.patrolLimit) {
                                this.x += 2;
                                this.patrolDistance += 2;
                            } else {
                                this.facing = 0;
                                this.patrolLimit = Turret.abs(this.world.random.nextInt() % 400 + 60);
                                this.patrolDistance = 0;
                            }
                        } else if (this.kind < 5) {
                            if (!this.world.player.isSolid(this.x + 2 + this.world.npc2Image.getWidth() / 5, this.y - 30)
                                    && this.x + 2 + this.world.npc2Image.getWidth() / 5 < this.world.tileMap.tiles[0].length * 30
                                    && this.world.player.isSolid(this.x + 2 + this.world.npc2Image.getWidth() / 5, this.y)) {
                                this.x += 2;
                            } else {
                                this.facing = 0;
                            }
                        }
                        break;
                }
                // Contact damage applies only while the player's hitTimer is 0. A hit sets it to
                // 40, which blocks further hits until it is back at 0.
                if (this.state == 0 && this.world.player.hitTimer == 0) {
                    if (this.kind < 2) {
                        int w = this.world.npc1Image.getWidth() / 5;
                        int pw = this.world.player.playerWidth / 4;
                        int ph = this.world.player.playerHeight;
                        // The actor's box spans x to x + w and 65 px up from its feet. It is
                        // tested against the player's box, which is a quarter of playerWidth wide
                        // and playerHeight tall above player.y.
                        if (this.x + w >= this.world.player.x
                                && this.x <= this.world.player.x + pw
                                && this.y >= this.world.player.y - ph
                                && this.y - 65 <= this.world.player.y) {
                            // Armor cuts damage by tenths with integer division. Damage 40 with
                            // armor 3 gives 40 * 7 / 10 = 28.
                            this.world.damagePlayer(this.damage
                                    * (10 - this.world.player.armor) / 10);
                            // At zero or less hp the player goes to state 8. Otherwise the player
                            // goes to state 7 and gets 40 ticks of hitTimer.
                            if (this.world.player.hp <= 0.0) {
                                this.world.player.state = 8;
                            } else {
                                this.world.player.hitTimer = 40;
                                this.world.player.state = 7;
                            }
                        }
                    } else if (this.kind < 5) {
                        int w = this.world.npc2Image.getWidth() / 5;
                        int pw = this.world.player.playerWidth / 4;
                        int ph = this.world.player.playerHeight;
                        if (this.x + w >= this.world.player.x
                                && this.x <= this.world.player.x + pw
                                && this.y >= this.world.player.y - ph
                                && this.y - 28 <= this.world.player.y) {
                            this.world.damagePlayer(this.damage
                                    * (10 - this.world.player.armor) / 10);
                            if (this.world.player.hp <= 0.0) {
                                this.world.player.state = 8;
                            } else {
                                this.world.player.hitTimer = 40;
                                this.world.player.state = 7;
                            }
                        }
                    } else if (this.kind == 5) {
                        // The boss body box is centred on x, with a half-width 15 px less than
                        // half the boss image, and spans the full image height upward.
                        int w = this.world.bossImage.getWidth() / 2 - 15;
                        int h = this.world.bossImage.getHeight();
                        int pw = this.world.player.playerWidth / 4;
                        int ph = this.world.player.playerHeight;
                        int hx, hy;
                        // Facing 0, the hand's left edge moves left by offset, so the box grows
                        // leftward. Facing 1, it starts at a fixed point and grows rightward.
                        if (this.facing == 0) {
                            hx = this.x - this.offset - this.world.bossImage.getWidth() / 2 + 74;
                            hy = this.y - this.world.bossImage.getHeight() + 82;
                        } else {
                            hx = this.x - this.world.bossImage.getWidth() / 2 + 50;
                            hy = this.y - this.world.bossImage.getHeight() + 82;
                        }
                        // The hand box is exactly as wide as the hand is currently extended.
                        int handW = this.offset;
                        int handH = this.world.bossHandImage.getHeight();
                        if ((this.x + w >= this.world.player.x
                                && this.x - w <= this.world.player.x + pw
                                && this.y >= this.world.player.y - ph
                                && this.y - h <= this.world.player.y)
                                || (this.world.player.x + pw >= hx
                                && this.world.player.x <= hx + handW
                                && this.world.player.y >= hy
                                && this.world.player.y - ph <= hy + handH)) {
                            this.world.damagePlayer(this.damage
                                    * (10 - this.world.player.armor) / 10);
                            if (this.world.player.hp <= 0.0) {
                                this.world.player.state = 8;
                            } else {
                                this.world.player.hitTimer = 40;
                                this.world.player.state = 7;
                            }
                        }
                    } else if (this.kind == 6) {
                        int w = this.world.boss2Image.getWidth() / 2 - 15;
                        int h = this.world.boss2Image.getHeight();
                        int pw = this.world.player.playerWidth / 4;
                        int ph = this.world.player.playerHeight;
                        int hx, hy;
                        if (this.facing == 0) {
                            // For kind 6 the hand box slides with offset while keeping the hand
                            // image's full width and half its height.
                            hx = this.x - this.offset - this.world.boss2Image.getWidth() / 2 + 44;
                            hy = this.y - this.world.boss2Image.getHeight() + 84;
                        } else {
                            hx = this.x - this.world.boss2Image.getWidth() / 2 + 92 + this.offset;
                            hy = this.y - this.world.boss2Image.getHeight() + 84;
                        }
                        int handW = this.world.boss2HandImage.getWidth();
                        int handH = this.world.boss2HandImage.getHeight() / 2;
                        if ((this.x + w >= this.world.player.x
                                && this.x - w <= this.world.player.x + pw
                                && this.y >= this.world.player.y - ph
                                && this.y - h <= this.world.player.y)
                                || (this.world.player.x + pw >= hx
                                && this.world.player.x <= hx + handW
                                && this.world.player.y >= hy
                                && this.world.player.y - ph <= hy + handH)) {
                            this.world.damagePlayer(this.damage
                                    * (10 - this.world.player.armor) / 10);
                            if (this.world.player.hp <= 0.0) {
                                this.world.player.state = 8;
                            } else {
                                this.world.player.hitTimer = 40;
                                this.world.player.state = 7;
                            }
                        }
                    }
                }
                break;
            case 8:
                // Dying: frame advances every third tick, and at frame 5 the actor is removed.
                if (this.age % 3 == 0) {
                    this.frame++;
                }
                if (this.frame == 5) {
                    this.world.effects.removeElementAt(index);
                    // Stage 2 leaves no loot. Stage 7 with variant 21 and stage 8 with variant 31
                    // leave fixed rewards.
                    if (GameScreen.stage != 2) {
                        if (GameScreen.stage == 7 && this.variant == 21) {
                            this.world.drops.addElement(new Drop(this.x, this.y, this.world, 10));
                        } else if (GameScreen.stage == 8 && this.variant == 31) {
                            this.world.itemDrops.addElement(new ItemDrop(11, this.x, this.y));
                        } else {
                            // abs of nextInt() % 30 gives 0..29. Drop.collect turns types 1 to 10
                            // into items and any other type into 500 score.
                            int itemType = Turret.abs(this.world.random.nextInt() % 30);
                            this.world.drops.addElement(new Drop(this.x, this.y, this.world, itemType));
                        }
                    }
                }
        }
    }
}
