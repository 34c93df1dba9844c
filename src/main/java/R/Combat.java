/*
 * Randomized combat math driven by the shared GameLoop.random generator: weaponRoll turns a weapon
 * label into a damage number, rollHit decides whether an attack lands, and reduceDamage cuts a
 * damage value by a random percentage. rollHit and reduceDamage also read GameLoop.opponent, and
 * rollHit reads MenuController.pendingItem and GameWorld.skillUsed, so their results depend on
 * that shared state at the moment of the call. Apart from drawing numbers from GameLoop.random,
 * none of the methods changes shared state.
 */
package R;

// Random rolls for weapon damage, hit checks and damage reduction.
public class Combat {
    Combat() {}

    /**
     * Matches the label exactly with compareTo, draws a base roll, adds a fixed offset for that
     * weapon, and halves the total with integer division unless skillType equals the code tied to
     * that weapon (11, 12, 13 or 14). Any label not listed returns 0. Example: Katana draws 1 to 3
     * and adds 3, giving 4 to 6; with skillType 11 a 5 becomes 2.
     */
    public static int weaponRoll(String weapon, int skillType) {
        int result;
        if (weapon.compareTo("Knife(1-3)") == 0) {
            // nextInt() % 3 lies in -2..2, so adding 1 and taking abs gives 0..3, and the zero
            // check below lifts 0 to 1, leaving 1..3. The same pattern gives 1..2 for the % 2 club
            // roll and 1..4 for the % 4 jump-kick roll, so a jump-kick totals 5 to 8.
            result = Math.abs(GameLoop.random.nextInt() % 3 + 1);
            if (result == 0) {
                result++;
            }
            if (skillType != 11) {
                result /= 2;
            }
        } else if (weapon.compareTo("Sickle(2-4)") == 0) {
            result = Math.abs(GameLoop.random.nextInt() % 3 + 1);
            if (result == 0) {
                result++;
            }
            result++;
            if (skillType != 11) {
                result /= 2;
            }
        } else if (weapon.compareTo("Club(3-4)") == 0) {
            result = Math.abs(GameLoop.random.nextInt() % 2 + 1);
            if (result == 0) {
                result++;
            }
            result += 2;
            if (skillType != 11) {
                result /= 2;
            }
        } else if (weapon.compareTo("Katana(4-6)") == 0) {
            result = Math.abs(GameLoop.random.nextInt() % 3 + 1);
            if (result == 0) {
                result++;
            }
            result += 3;
            if (skillType != 12) {
                result /= 2;
            }
        } else if (weapon.compareTo("Spear(5-7)") == 0) {
            result = Math.abs(GameLoop.random.nextInt() % 3 + 1);
            if (result == 0) {
                result++;
            }
            result += 4;
            if (skillType != 12) {
                result /= 2;
            }
        } else if (weapon.compareTo("NinjaSword(4-6)") == 0) {
            result = Math.abs(GameLoop.random.nextInt() % 3 + 1);
            if (result == 0) {
                result++;
            }
            result += 3;
            if (skillType != 13) {
                result /= 2;
            }
        } else if (weapon.compareTo("Suriken(3-5)") == 0) {
            result = Math.abs(GameLoop.random.nextInt() % 3 + 1);
            if (result == 0) {
                result++;
            }
            result += 2;
            if (skillType != 13) {
                result /= 2;
            }
        } else if (weapon.compareTo("Staff") == 0) {
            result = Math.abs(GameLoop.random.nextInt() % 3 + 1);
            if (result == 0) {
                result++;
            }
            result += 3;
            if (skillType != 14) {
                result /= 2;
            }
        } else if (weapon.compareTo("Punch") == 0) {
            result = Math.abs(GameLoop.random.nextInt() % 3 + 1);
            if (result == 0) {
                result++;
            }
            if (skillType != 14) {
                result /= 2;
            }
        } else if (weapon.compareTo("Kick") == 0) {
            result = Math.abs(GameLoop.random.nextInt() % 3 + 1);
            if (result == 0) {
                result++;
            }
            result += 3;
            if (skillType != 14) {
                result /= 2;
            }
        } else if (weapon.compareTo("Slide") == 0) {
            result = Math.abs(GameLoop.random.nextInt() % 3 + 1);
            if (result == 0) {
                result++;
            }
            result += 4;
            if (skillType != 14) {
                result /= 2;
            }
        } else if (weapon.compareTo("Jump-kick") == 0) {
            result = Math.abs(GameLoop.random.nextInt() % 4 + 1);
            if (result == 0) {
                result++;
            }
            result += 4;
            if (skillType != 14) {
                result /= 2;
            }
        } else {
            result = 0;
        }
        return result;
    }

    // Returns true if the target is hit, false if the attack misses.
    public static boolean rollHit(int baseChance, int skillType, int weaponRange, boolean isMelee) {
        // A Suriken attack misses before any roll is made: melee calls check the player's pending
        // item and other calls check the opponent's current attack.
        Enemy opponent = GameLoop.opponent;
        if (isMelee) {
            if (MenuController.pendingItem.compareTo("Suriken(3-5)") == 0) {
                return false;
            }
        } else if (opponent.currentAttack.compareTo("Suriken(3-5)") == 0) {
            return false;
        }

        // Ranges 12 and 14 raise skillType by 25% and 50% using integer math, so 40 becomes 50 or
        // 60; any other range leaves it unchanged.
        if (weaponRange == 12) {
            skillType += skillType * 25 / 100;
        }
        if (weaponRange == 14) {
            skillType += skillType * 50 / 100;
        }

        if (isMelee) {
            // opponent is read before this null check, in the else branch above, so a null opponent
            // would fail earlier.
            if (opponent != null && opponent.hidden) {
                baseChance += baseChance * 50 / 100;
            }
        } else if (GameWorld.skillUsed) {
            baseChance += baseChance * 50 / 100;
        }

        // abs of nextInt() % 100 gives 0..99. A roll at or below skillType but above baseChance
        // misses, a roll at or below baseChance but above skillType hits, and a roll at or below
        // both hits. Above both, roll - skillType < roll - baseChance holds exactly when skillType
        // > baseChance, so the larger value decides: skill 60, base 30, roll 80 misses; skill 30,
        // base 60, roll 80 hits.
        int roll = Math.abs(GameLoop.random.nextInt() % 100);
        if (roll <= skillType && roll > baseChance) {
            return false;
        } else if (roll > skillType && roll <= baseChance) {
            return true;
        } else if (roll > skillType && roll > baseChance) {
            if (roll - skillType < roll - baseChance) {
                return false;
            }
            return true;
        } else {
            return true;
        }
    }

    // Computes the final damage value after applying weapon/skill defense bonuses.
    public static int reduceDamage(int rawDamage, int roll, int weaponRange, int defenderType) {
        Enemy defender = GameLoop.opponent;
        // damage is rawDamage times roll; bonus is the percentage taken off it.
        int damage = rawDamage * roll;
        int bonus = 0;

        if (weaponRange == 11) {
            // abs of nextInt() % 10 + 1 gives 0..10, so range 11 removes 4 to 14 percent and range
            // 12 removes 40 to 50; ranges 13 and 14 start at 20 to 30. Any other range leaves
            // bonus at 0 and returns the full damage.
            bonus = Math.abs(GameLoop.random.nextInt() % 10 + 1);
            bonus += 4;
        } else if (weaponRange == 12) {
            bonus = Math.abs(GameLoop.random.nextInt() % 10 + 1);
            bonus += 40;
        } else if (weaponRange == 13) {
            bonus = Math.abs(GameLoop.random.nextInt() % 10 + 1);
            bonus += 20;
            // Code 13 adds 20 more when the opponent is not engaged, or is engaged and hidden. This
            // makes the reduction at most 50%.
            if (defender != null) {
                if (defender.moving) {
                    if (defender.hidden) {
                        bonus += 20;
                    }
                } else {
                    bonus += 20;
                }
            }
        } else if (weaponRange == 14) {
            bonus = Math.abs(GameLoop.random.nextInt() % 10 + 1);
            bonus += 20;
            // This is the only use of defenderType: any nonzero value adds 20 more.
            if (defenderType != 0) {
                bonus += 20;
            }
        }

        // Integer division truncates the cut: damage 10 with bonus 45 gives 10 - 450/100 = 6. Any
        // result below 1 becomes 0.
        int result = damage - damage * bonus / 100;
        if (result < 1) {
            result = 0;
        }
        if (result < 0) {
            result = 0;
        }
        return result;
    }
}
