/*
 * Runs the skill menu and works out what a skill does in battle. openSkillMenu builds a two-entry
 * menu from defaultSkill, and handleSkillInput scrolls it; on a selection during battle it stores
 * the skill in currentSkill and sets GameWorld.encounterPending. applySkill later resolves that
 * skill for a given character type with a stamina check and a level-scaled roll. It writes the
 * result text into the opponent's dialogText and the effect into the static flags and values,
 * while GameLoop.skillMenuOpen, gameState and needsRedraw link the menu to the main loop.
 */
package R;

public class SkillController {
    /**
     * Null whenever the menu is closed; each method that uses it returns early on null.
     */
    public static TextBox skillMenu;
    public static String currentSkill;
    /**
     * Outcome flags set by applySkill; in this class only a failed Fear roll clears success, and
     * no method here clears critical.
     */
    public static boolean critical = false, success = false;

    /**
     * Life value after the last successful Healing, capped at maxLife.
     */
    public static int healshot = 0;
    /**
     * Armor bonus from the last successful Iron Shirt: 10 * level / 2, e.g. level 3 gives 15.
     */
    public static int monkAC = 0;

    /**
     * The only selectable skill; openSkillMenu builds nothing while it is null.
     */
    public static String defaultSkill = "Fear";

    public static int skillTimer = 0;

    
    /**
     * The skill is the first entry and Exit the second (index 1), which handleSkillInput tests
     * through topLine.
     */
    public static void openSkillMenu() {
        if (defaultSkill == null) return;
        skillMenu = new TextBox(2, "Use skill", true, 13, 0, 0);
        skillMenu.addLine(defaultSkill);
        skillMenu.addLine("Exit");
    }
    
    public static void paintSkillMenu() {
        if (skillMenu == null) return;
        skillMenu.paint(Game.graphics);
    }
    
    /**
     * Same scroll keys as the dialog (6 or 56 down, 1 or 50 up); 9 selects, and 10, 11 or 12 close
     * the menu. Every handled key is consumed by setting pendingKey to -1.
     */
    public static void handleSkillInput() {
        if (skillMenu == null) return;
        
        if (Game.pendingKey == 6 ||
                Game.pendingKey == 56) {
            skillMenu.scrollDown();
            Game.pendingKey = -1;
        } else if (Game.pendingKey == 1 ||
                Game.pendingKey == 50) {
            skillMenu.scrollUp();
            Game.pendingKey = -1;
        } else if (Game.pendingKey == 9) {
            // Select skill
            if (skillMenu.topLine == 1) closeSkillMenu();
            else {
                // Selecting the skill outside battle does nothing and leaves the menu open; in
                // battle defaultSkill becomes currentSkill and GameWorld.encounterPending is set
                // before the menu closes.
                if (GameWorld.inBattle) {
                    currentSkill = defaultSkill;
                    GameWorld.encounterPending = true;
                    closeSkillMenu();
                }
            }
            Game.pendingKey = -1;
        } else if (Game.pendingKey == 10 ||
                Game.pendingKey == 11 ||
                Game.pendingKey == 12) {
            Game.pendingKey = -1;
            closeSkillMenu();
        }
    }
    
    //  Helper to close the menu cleanly
    public static void closeSkillMenu(){
        // needsRedraw makes renderGame repaint the world even if its idle frame limit had been
        // reached.
        GameLoop.skillMenuOpen = false;
        GameLoop.gameState = 1;
        skillMenu = null;
        GameLoop.needsRedraw = true;
    }
    
    //  Combat-effect branch.
    public static boolean applySkill(int type, boolean dialog, int stamina, int regenRate,
            int level, int life, int maxLife, int armor, int attack) {
        // Resolves currentSkill for character type 11 (Fear), 12 (Sword Master), 13 (Hide) or 14
        // (Healing or Iron Shirt); if currentSkill does not match the type's skill name, nothing
        // happens and false is returned. currentSkill must be non-null for these types, and with
        // dialog true npc is used without a null check, so an opponent must exist.
        Enemy npc = GameLoop.opponent;

        int roll;

        // Returns true only for Sword Master outcomes other than its two non-dialog misses, for
        // Healing at full life and for a repeated Hide with dialog; every other path returns
        // false.
        if (type == 11) {
            if (currentSkill.compareTo("Fear") == 0) {
                // Each skill first fails when stamina <= regenRate * level, e.g. regenRate 5 and
                // level 2 need stamina above 10.
                if (stamina <= regenRate * level) {
                    if (dialog) {
                        GameLoop.dialogs.showDialog("/R/res/dialog1", 29);
                        npc.dialogText = GameLoop.battleMessages;
                        GameWorld.showMessages();
                    } else {
                        GameLoop.dialogs.showDialog("/R/res/dialog1", 51);
                        if (npc != null) {
                            npc.dialogText = GameLoop.battleMessages;
                        }
                        GameWorld.showMessages();
                    }

                    return false;
                } else {
                    // abs(nextInt() % 100 + 1) lies in 0 to 100; Fear succeeds on roll < level *
                    // 10, so level 3 succeeds on 0 to 29, while the other skills compare with <=.
                    roll = Math.abs(GameLoop.random.nextInt() % 100 + 1);

                    if (roll < level * 10) {
                        if (dialog) {
                            GameLoop.dialogs.showDialog("/R/res/dialog1", 63);
                            npc.dialogText = GameLoop.battleMessages;
                            GameWorld.showMessages();
                            // updateBattleFlow acts on fled while the opponent is moving, marking
                            // the battle over.
                            GameLoop.opponent.fled = true;
                        } else {
                            GameLoop.dialogs.showDialog("/R/res/dialog1", 65);

                            if (npc != null) {
                                npc.dialogText = GameLoop.battleMessages;
                                // Without dialog, fled is set only when an opponent exists.
                                GameLoop.opponent.fled = true;
                            }
                        }

                        success = true;

                        return false;
                    } else {
                        if (dialog) {
                            GameLoop.dialogs.showDialog("/R/res/dialog1", 67);
                            npc.dialogText = GameLoop.battleMessages;
                            GameWorld.showMessages();
                        } else {
                            GameLoop.dialogs.showDialog("/R/res/dialog1", 69);
                            if (npc != null) {
                                npc.dialogText = GameLoop.battleMessages;
                            }
                        }

                        success = false;
                    }
                }
            }
        } else if (type == 12) {
            if (currentSkill.compareTo("Sword Master") == 0) {
                if (stamina <= regenRate * level) {
                    if (dialog) {
                        GameLoop.dialogs.showDialog("/R/res/dialog2", 1);
                        npc.dialogText = GameLoop.battleMessages;
                        GameWorld.showMessages();
                        return true;
                    } else {
                        GameLoop.dialogs.showDialog("/R/res/dialog2", 3);
                        if (npc != null) {
                            npc.dialogText = GameLoop.battleMessages;
                        }
                        GameWorld.showMessages();
                    }

                    return false;
                } else {
                    roll = Math.abs(GameLoop.random.nextInt() % 100 + 1);

                    // A Sword Master hit counts as critical, so both critical and success are set.
                    if (roll <= level * 10) {
                        critical = true;
                        success = true;

                        if (dialog) {
                            GameLoop.dialogs.showDialog("/R/res/dialog2", 5);
                            npc.dialogText = GameLoop.battleMessages;
                            GameWorld.showMessages();
                        } else {
                            GameLoop.dialogs.showDialog("/R/res/dialog1", 31);
                            if (npc != null) {
                                npc.dialogText = GameLoop.battleMessages;
                            }
                            GameWorld.showMessages();
                        }

                        return true;
                    } else {
                        if (dialog) {
                            GameLoop.dialogs.showDialog("/R/res/dialog1", 33);
                            npc.dialogText = GameLoop.battleMessages;
                            GameWorld.showMessages();
                            return true;
                        } else {
                            GameLoop.dialogs.showDialog("/R/res/dialog1", 35);
                            if (npc != null) {
                                npc.dialogText = GameLoop.battleMessages;
                            }
                            GameWorld.showMessages();
                        }
                    }
                }
            }
        } else if (type == 14) {
            if (currentSkill.compareTo("Healing") == 0) {
                // At full life Healing returns true at once, before the stamina check or roll.
                if (life == maxLife) return true;

                if (stamina <= regenRate * level) {
                    GameLoop.dialogs.showDialog("/R/res/dialog1", 37);
                    if (npc != null) {
                        npc.dialogText = GameLoop.battleMessages;
                    }

                    return false;
                } else {
                    roll = Math.abs(GameLoop.random.nextInt() % 100 + 1);

                    // Success needs roll <= level * 20, e.g. level 2 succeeds on 0 to 40.
                    if (roll <= level * 20) {
                        // heal ranges from 0 to level * 20.
                        int heal = Math.abs(GameLoop.random.nextInt() % (level * 20) + 1);
                        int oldLife = life;

                        // Example: life 40, maxLife 50 and heal 17 give healshot 57, capped to 50,
                        // so the message reports 10 life points.
                        healshot = life;
                        healshot += heal;

                        if (healshot > maxLife) {
                            healshot = maxLife;
                        }

                        int healed = healshot - oldLife;
                        // The message is built here rather than loaded through dialogs, so it can
                        // carry the healed amount.
                        String[] messages = {
                                "The monk",
                                "used his",
                                "Healing skill",
                                "successfully.",
                                healed + " life points",
                                "have",
                                "been added.",};
                        if (npc != null) {
                            npc.dialogText = messages;
                        }
                        success = true;
                    } else {
                        GameLoop.dialogs.showDialog("/R/res/dialog1", 39);
                        if (npc != null) {
                            npc.dialogText = GameLoop.battleMessages;
                        }
                    }
                }
            } else if (currentSkill.compareTo("Iron Shirt") == 0) {
                if (stamina <= regenRate * level) {
                    GameLoop.dialogs.showDialog("/R/res/dialog1", 41);
                    if (npc != null) {
                        npc.dialogText = GameLoop.battleMessages;
                    }

                    return false;
                } else {
                    roll = Math.abs(GameLoop.random.nextInt() % 100 + 1);

                    if (roll <= level * 20) {
                        success = true;
                        monkAC = 10 * level / 2;

                        // With dialog true a successful Iron Shirt sets no message.
                        if (!dialog) {
                            GameLoop.dialogs.showDialog("/R/res/dialog1", 43);
                            if (npc != null) {
                                npc.dialogText = GameLoop.battleMessages;
                            }
                        }
                    } else {
                        GameLoop.dialogs.showDialog("/R/res/dialog1", 45);
                        if (npc != null) {
                            npc.dialogText = GameLoop.battleMessages;
                        }
                    }
                }
            }
        } else if (type == 13) {
            if (currentSkill.compareTo("Hide") == 0) {
                // After a successful Hide with dialog, later uses with dialog return true with
                // message 47 and skip the stamina check and roll; nothing in this class clears
                // skillUsed.
                if (dialog && GameWorld.skillUsed) {
                    GameLoop.dialogs.showDialog("/R/res/dialog1", 47);
                    npc.dialogText = GameLoop.battleMessages;
                    GameWorld.showMessages();
                    return true;
                }

                if (stamina <= regenRate * level) {
                    if (dialog) {
                        GameLoop.dialogs.showDialog("/R/res/dialog1", 49);
                        npc.dialogText = GameLoop.battleMessages;
                        GameWorld.showMessages();
                    } else {
                        GameLoop.dialogs.showDialog("/R/res/dialog1", 53);
                        if (npc != null) {
                            npc.dialogText = GameLoop.battleMessages;
                        }
                    }

                    return false;
                } else {
                    roll = Math.abs(GameLoop.random.nextInt() % 100 + 1);

                    if (roll <= level * 20) {
                        success = true;

                        if (dialog) {
                            GameWorld.skillUsed = true;
                            GameLoop.dialogs.showDialog("/R/res/dialog1", 55);
                            npc.dialogText = GameLoop.battleMessages;
                            GameWorld.showMessages();
                        } else {
                            GameLoop.dialogs.showDialog("/R/res/dialog1", 57);
                            if (npc != null) {
                                npc.dialogText = GameLoop.battleMessages;
                            }
                        }
                    } else {
                        if (dialog) {
                            GameLoop.dialogs.showDialog("/R/res/dialog1", 59);
                            npc.dialogText = GameLoop.battleMessages;
                            GameWorld.showMessages();
                        } else {
                            GameLoop.dialogs.showDialog("/R/res/dialog1", 61);
                            if (npc != null) {
                                npc.dialogText = GameLoop.battleMessages;
                            }
                            GameWorld.showMessages();
                        }
                    }
                }
            }
        }

        // Reached when currentSkill does not match the type, the type is not 11 to 14, or a branch
        // finished without returning.
        return false;
    } 
}
