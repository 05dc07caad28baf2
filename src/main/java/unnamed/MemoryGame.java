/*
 * Runs a four-phase memory test on a 5 by 4 grid, with the phase held in state and advanced by
 * tick timeouts, key input or onLevelFinished. Phase 0 shows a few random cells one at a time.
 * Phase 1 asks, for each card in a shuffled sequence that mixes the shown cards with intruder
 * cards, whether it was shown. Phase 2 lets the player mark the cells they remember. Phase 3 lets
 * the player put candidate card faces back on the shown cells. setLevel builds the data that all
 * phases share, and computeScores turns the answers into three counts and their percentages.
 */
package unnamed;

import java.util.Random;

import javax.microedition.lcdui.Graphics;

public final class MemoryGame extends GameScreen {

    /**
     * Screen id for each phase, indexed by state and copied into screenId whenever the phase
     * changes.
     */
    private int[] stateIds = new int[]{59, 60, 61, 62};
    private int cols = 5;
    private int rows = 4;
    /**
     * Card faces 1 to 25 in shuffled order; indices 0 to 19 are the grid cells (row * cols + col),
     * and indices 20 to 24 are only reached through intruder entries of sequence.
     */
    private int[] cardValues = new int[25];
    /**
     * Grid cells shown in phase 0; only the first levelConfig[0] entries are used, and a length of
     * 8 covers the largest value in that row.
     */
    private int[] selected = new int[8];
    /**
     * Index into selected of the cell being shown in phase 0.
     */
    private int revealCount = 0;
    /**
     * One flag per sequence entry, set once that entry has been answered in phase 1.
     */
    private boolean[] revealed;
    // Sequence entries of 20 and above are intruders that were never shown on the grid
    private int[] extraValues = new int[]{20, 21, 22, 23, 24, 25};
    /**
     * Shuffled phase 1 questions: shown cells below 20 and intruder indices from 20 up, each used
     * as an index into cardValues.
     */
    private int[] sequence;
    /**
     * Position in sequence of the current question, kept by nextFreeCursor.
     */
    private int cursor = 0;
    /**
     * Cells marked in phase 2; matchedCount of them are valid and their order is not kept.
     */
    private int[] matched;
    private int matchedCount;
    /**
     * Phase 3 placements as {grid cell, candidate cell}; the candidate cell picks the face that is
     * drawn.
     */
    private int[][] pairs;
    private int pairCount;
    private int pairTotal;
    /**
     * Phase 3 card faces to place, as {selected cell, 1 if still unplaced else 0}.
     */
    private int[][] candidates;
    /**
     * Index of the candidate offered next, or -1 once every candidate has been placed.
     */
    private int candidateCursor;
    /**
     * Phase 1 answer toggle: 1 means the card was shown and 0 means it is an intruder, as
     * onKeyPressed scores it.
     */
    private int flipped = 0;
    /**
     * Grid cursor for phases 2 and 3, wrapping on both axes.
     */
    private int col = 0;
    private int row = 0;
    /**
     * Wrong phase 1 answers; a question that times out adds none.
     */
    private int errors = 0;
    /**
     * Counts built by computeScores: right phase 1 answers, correctly marked cells, and correct
     * placements.
     */
    public int[] scores;
    /**
     * Current phase, 0 to 3.
     */
    private int state = 0;

    public MemoryGame(GameCanvas gameCanvas) {
        super(gameCanvas);
        this.gameIndex = 0;
        this.screenId = this.stateIds[0];

        // Columns are levels 1 to 10, read as level - 1; the rows give the number of shown cells,
        // seconds per shown card and per question, the number of intruders, and seconds allowed
        // for each of phases 2 and 3.
        this.levelConfig = new int[][]
                {
                        {4, 4, 5, 5, 6, 6, 7, 7, 8, 8},
                        {5, 3, 5, 3, 5, 3, 5, 3, 5, 3},
                        {2, 2, 3, 3, 3, 4, 4, 4, 5, 5},
                        {35, 35, 30, 30, 25, 25, 20, 20, 15, 15}
                };

        // Six results that alternate a percentage and a time, with units set out in resultUnits.
        this.resultLabels = new int[]
                {
                        80, 82, 81, 82, 83, 82
                };

        this.results = new int[]
                {
                        0, 0, 0, 0, 0, 0
                };

        this.resultUnits = new String[]
                {
                        "%", "s", "%", "s", "%", "s"
                };

        this.ratingTargets = new int[]{16486, 16062, 19770, 19078, 22542, 22282, 25970, 25736, 29222, 28696};
        this.ratingScales = new int[]{5605, 5300, 6326, 5914, 6763, 6462, 7272, 6949, 7598, 7174};
        this.timeTargets = new int[]{18000, 18000, 22500, 22500, 27000, 27000, 31500, 31500, 36000, 36000};
        this.timeScales = new int[]{6120, 5940, 7200, 6975, 8100, 7830, 8820, 8505, 9360, 9000};

        this.ageFactors = new int[][]
                {
                        {105, 95, 95, 95},
                        {100, 100, 100, 100},
                        {96, 105, 105, 105},
                        {93, 110, 110, 110}
                };

        this.sexFactors = new int[][]
                {
                        {100, 100, 100, 100},
                        {100, 100, 105, 105}
                };

        this.studiesFactors = new int[][]
                {
                        {95, 98, 105, 102},
                        {100, 100, 100, 100},
                        {105, 102, 95, 98}
                };

    }

    /**
     * Tiles the background image poolImages[0] over every cell, stepping by the size of the frame
     * image poolImages[1]; anchor 20 is Graphics.TOP | LEFT.
     */
    private void drawGrid(Graphics g) {
        for (int col = 0; col < this.cols; ++col) {
            for (int row = 0; row < this.rows; ++row) {
                g.drawImage(canvas.poolImages[0], this.originX + col * canvas.poolImages[1].getWidth(), this.originY + row * canvas.poolImages[1].getHeight(), 20);
            }
        }

    }

    /**
     * poolImages[2] is a 5 by 5 sheet of faces; the clip keeps one tile, and the image is shifted
     * so that face value lands in it, e.g. value 7 uses column (7 - 1) % 5 = 1 and row (7 - 1) / 5
     * = 1. The clip is left set afterwards.
     */
    private void drawCell(Graphics g, int value, int x, int y) {
        g.setClip(x, y, canvas.poolImages[2].getWidth() / 5, canvas.poolImages[2].getHeight() / 5);
        g.drawImage(canvas.poolImages[2], x - (value - 1) % 5 * (canvas.poolImages[2].getWidth() / 5), y - (value - 1) / 5 * (canvas.poolImages[2].getHeight() / 5), 20);
    }

    public final void paint(Graphics g) {
        switch (this.state) {
            case 0:
                this.drawGrid(g);
                // Draws the face of the cell now being shown, at column cell % 5 and row cell / 5.
                this.drawCell(g, this.cardValues[this.selected[this.revealCount]], this.originX + this.selected[this.revealCount] % 5 * canvas.poolImages[1].getWidth(), this.originY + this.selected[this.revealCount] / 5 * canvas.poolImages[1].getHeight());

                // Scans every cell to find the shown one again and draws its face at the scanned
                // position.
                for (int row = 0; row < this.cols; ++row) {
                    for (int col = 0; col < this.rows; ++col) {
                        if (col * this.cols + row == this.selected[this.revealCount]) {
                            this.drawCell(g, this.cardValues[col * this.cols + row], this.originX + row * canvas.poolImages[1].getWidth(), this.originY + col * canvas.poolImages[1].getHeight());
                        }
                    }
                }

                return;
            case 1:
                // The bar uses the per-question limit from levelConfig[1] in milliseconds.
                this.drawProgressBar(g, this.levelConfig[1][this.level - 1] * 1000, (int) (this.lastTime - this.startTime), canvas.alertColors[0]);
                // Centres the card and a block of two strip heights inside the board height.
                int offsetY = (this.getBoardHeight() - canvas.poolImages[0].getHeight() - canvas.poolImages[3].getHeight() - canvas.poolImages[3].getHeight()) / 2;
                g.drawImage(canvas.poolImages[0], this.originX + (this.getBoardWidth() - canvas.poolImages[0].getWidth()) / 2, this.originY + offsetY, 20);
                this.drawCell(g, this.cardValues[this.sequence[this.cursor]], this.originX + (this.getBoardWidth() - canvas.poolImages[0].getWidth()) / 2, this.originY + offsetY);
                // poolImages[3] is taken as three equal segments, and this clip shows the first
                // two as the two answer choices under the card.
                g.setClip(this.originX + (this.getBoardWidth() - canvas.poolImages[3].getWidth() / 3 * 2) / 2, this.originY + offsetY + canvas.poolImages[0].getHeight() + canvas.poolImages[3].getHeight() / 2, canvas.poolImages[3].getWidth() / 3 * 2, canvas.poolImages[3].getHeight());
                g.drawImage(canvas.poolImages[3], this.originX + (this.getBoardWidth() - canvas.poolImages[3].getWidth() / 3 * 2) / 2, this.originY + offsetY + canvas.poolImages[0].getHeight() + canvas.poolImages[3].getHeight() / 2, 20);
                // Overlays the third segment on the choice picked by flipped: with a 60 px strip
                // and flipped 1 the clip starts 20 px in, and the image is drawn 20 px left of the
                // strip, so its pixels 40 to 59 land in the clip.
                g.setClip(this.originX + (this.getBoardWidth() - canvas.poolImages[3].getWidth() / 3 * 2) / 2 + this.flipped * (canvas.poolImages[3].getWidth() / 3), this.originY + offsetY + canvas.poolImages[0].getHeight() + canvas.poolImages[3].getHeight() / 2, canvas.poolImages[3].getWidth() / 3, canvas.poolImages[3].getHeight());
                g.drawImage(canvas.poolImages[3], this.originX + (this.getBoardWidth() - canvas.poolImages[3].getWidth() / 3 * 2) / 2 + this.flipped * canvas.poolImages[3].getWidth() / 3 - 2 * (canvas.poolImages[3].getWidth() / 3), this.originY + offsetY + canvas.poolImages[0].getHeight() + canvas.poolImages[3].getHeight() / 2, 20);
                return;
            case 2:
                this.drawGrid(g);
                this.drawProgressBar(g, this.levelConfig[3][this.level - 1] * 1000, (int) (this.lastTime - this.startTime), canvas.alertColors[0]);
                // The frame is drawn one pixel up and to the left so that it surrounds the cursor
                // cell.
                g.drawImage(canvas.poolImages[1], this.originX + this.col * canvas.poolImages[1].getWidth() - 1, this.originY + this.row * canvas.poolImages[1].getHeight() - 1, 20);
                g.setColor(canvas.textColor);
                for (int i = 0; i < this.matchedCount; ++i) {
                    // Fills each marked cell, inset by one pixel on each side.
                    g.fillRect(this.originX + this.matched[i] % this.cols * canvas.poolImages[1].getWidth() + 1, this.originY + this.matched[i] / this.cols * canvas.poolImages[1].getHeight() + 1, canvas.poolImages[0].getWidth() - 2, canvas.poolImages[0].getHeight() - 2);
                }

                return;
            case 3:
                this.drawGrid(g);
                this.drawProgressBar(g, this.levelConfig[3][this.level - 1] * 1000, (int) (this.lastTime - this.startTime), canvas.alertColors[0]);
                g.drawImage(canvas.poolImages[1], this.originX + this.col * canvas.poolImages[1].getWidth() - 1, this.originY + this.row * canvas.poolImages[1].getHeight() - 1, 20);

                int i;
                for (i = 0; i < this.levelConfig[0][this.level - 1]; ++i) {
                    g.setColor(canvas.textColor);
                    // Fills every shown cell so that the player can see where faces go.
                    g.fillRect(this.originX + this.selected[i] % this.cols * canvas.poolImages[1].getWidth() + 1, this.originY + this.selected[i] / this.cols * canvas.poolImages[1].getHeight() + 1, canvas.poolImages[0].getWidth() - 2, canvas.poolImages[0].getHeight() - 2);
                }

                for (i = 0; i < this.pairCount; ++i) {
                    // Resets the clip to the board, because drawCell leaves a one-tile clip
                    // behind.
                    g.setClip(this.originX, this.originY, this.getBoardWidth(), this.getBoardHeight());
                    g.setColor(canvas.midlet.couleurCurseur);
                    g.fillRect(this.originX + this.pairs[i][0] % this.cols * canvas.poolImages[1].getWidth() + 1, this.originY + this.pairs[i][0] / this.cols * canvas.poolImages[1].getHeight() + 1, canvas.poolImages[0].getWidth() - 2, canvas.poolImages[0].getHeight() - 2);
                    this.drawCell(g, this.cardValues[this.pairs[i][1]], this.originX + this.pairs[i][0] % this.cols * canvas.poolImages[1].getWidth(), this.originY + this.pairs[i][0] / this.cols * canvas.poolImages[1].getHeight());
                }

                // Previews the offered candidate's face under the cursor while candidates remain
                // and the cursor cell holds no placement.
                if (this.pairCount != this.pairTotal && this.indexOfPair(this.row * this.cols + this.col) == -1 && this.candidateCursor != -1) {
                    this.drawCell(g, this.cardValues[this.candidates[this.candidateCursor][0]], this.originX + this.col * canvas.poolImages[1].getWidth(), this.originY + this.row * canvas.poolImages[1].getHeight());
                }
                break;
            default:
                return;
        }

    }

    /**
     * Needs the arrays from setLevel and the answers from all phases; each percentage uses integer
     * division. Example with 4 shown cells and 2 intruders: 1 error gives scores[0] = 5 and
     * results[0] = 5 * 100 / 6 = 83.
     */
    private void computeScores() {
        this.scores[0] = this.levelConfig[0][this.level - 1] + this.levelConfig[2][this.level - 1] - this.errors;
        this.results[0] = this.scores[0] * 100 / (this.levelConfig[0][this.level - 1] + this.levelConfig[2][this.level - 1]);

        this.scores[1] = 0;
        int idx;
        for (idx = 0; idx < this.matchedCount; ++idx) {
            // Counts marked cells that are among the shown cells; results[2] gives this as a
            // percentage of levelConfig[0].
            if (GameCanvas.contains(this.matched[idx], this.selected, this.levelConfig[0][this.level - 1])) {
                ++this.scores[1];
            }
        }

        this.results[2] = this.scores[1] * 100 / this.levelConfig[0][this.level - 1];

        this.scores[2] = 0;
        for (idx = 0; idx < this.pairCount; ++idx) {
            // Card faces are all different after the shuffle, so a placement counts only when its
            // face came from that same cell.
            if (this.cardValues[this.pairs[idx][0]] == this.cardValues[this.pairs[idx][1]]) {
                ++this.scores[2];
            }
        }

        this.results[4] = this.scores[2] * 100 / this.levelConfig[0][this.level - 1];
    }

    /**
     * Also restarts the phase timer, so each phase measures its own elapsed time.
     */
    private void setState(int newState) {
        if (this.state == 3 || this.state == 2) {
            // For states 2 and 3 the elapsed time goes to results[3] or [5] (state*2-1); state
            // 1 adds its own time per answer instead.
            this.results[this.state * 2 - 1] = (int) (this.lastTime - this.startTime);
        }

        // State changes only here, so every phase change passes through the time recording above.
        this.state = newState;
        this.startTime = this.lastTime;
    }

    /**
     * Resets every per-round structure and starts in phase 0; it must run before the other phases
     * read sequence, selected or candidates.
     */
    public final void setLevel(int newLevel) {
        super.setLevel(newLevel);
        this.setState(0);
        this.screenId = this.stateIds[this.state];
        int i = 0;
        Random random = new Random();
        this.revealCount = 0;
        this.cursor = 0;
        this.sequence = new int[this.levelConfig[0][this.level - 1] + this.levelConfig[2][this.level - 1]];
        this.matched = new int[this.levelConfig[0][this.level - 1]];
        this.revealed = new boolean[this.levelConfig[0][this.level - 1] + this.levelConfig[2][this.level - 1]];
        this.scores = new int[3];
        this.matchedCount = 0;
        this.pairCount = 0;
        this.candidateCursor = 0;

        for (int index = 0; index < this.cardValues.length; ++index) {
            this.cardValues[index] = index + 1;
        }

        // Faces are set to 1..25 before the shuffle, so every cell ends up with a distinct face.
        GameCanvas.shuffle(3, this.cardValues);

        for (int index = 0; index < this.cardValues.length; ++index) {
            System.out.println("G1_Grid[" + index + "] = " + this.cardValues[index]);
        }

        // Pick distinct random cells to show
        int cell;
        for (; i < this.levelConfig[0][this.level - 1]; ++i) {
            // Math.abs of the remainder gives a cell from 0 to 19; a cell already chosen is
            // redrawn by repeating the same i.
            if (!GameCanvas.contains(cell = Math.abs(random.nextInt() % (this.rows * this.cols)), this.selected, i)) {
                this.selected[i] = cell;
            } else {
                --i;
            }
        }

        // The shown cells come first, followed by levelConfig[2] intruders taken in order, and the
        // whole sequence is then shuffled.
        for (i = 0; i < this.levelConfig[0][this.level - 1] + this.levelConfig[2][this.level - 1]; ++i) {
            if (i < this.levelConfig[0][this.level - 1]) {
                this.sequence[i] = this.selected[i];
            } else {
                this.sequence[i] = this.extraValues[i - this.levelConfig[0][this.level - 1]];
            }

            this.revealed[i] = false;
        }

        GameCanvas.shuffle(3, this.sequence);
        this.pairTotal = this.levelConfig[0][this.level - 1];
        this.pairCount = 0;
        this.pairs = new int[this.levelConfig[0][this.level - 1]][2];
        this.candidateCursor = 0;
        this.candidates = new int[this.levelConfig[0][this.level - 1]][2];
        this.errors = 0;

        // Every shown cell's face starts as an unplaced candidate, in the same order as selected.
        for (i = 0; i < this.levelConfig[0][this.level - 1]; ++i) {
            this.candidates[i][0] = this.selected[i];
            this.candidates[i][1] = 1;
        }
    }

    /**
     * Action 0 skips the rest of the current phase; going past phase 3 scores the round and shows
     * the result.
     */
    public final void onLevelFinished(int action) {
        if (action == 0) {
            this.setState(this.state + 1);
            if (this.state > 3) {
                this.computeScores();
                System.out.println("GetScore(): " + this.getScore());
                super.canvas.showResult();
            } else {
                this.screenId = this.stateIds[this.state];
            }
        }
    }

    public final void onKeyPressed(int keyCode) {
        switch (this.state) {
            case 1:
                if (keyCode == 53 || super.canvas.gameAction == 8) {
                    // Getting here means the answer is confirmed; a shown cell answered 0 or an
                    // intruder answered 1 adds an error.
                    if (this.sequence[this.cursor] < 20) {
                        if (this.flipped == 0) {
                            ++this.errors;
                        }
                    } else if (this.flipped == 1) {
                        ++this.errors;
                    }

                    // The current entry is marked before the cursor moves, so a return of -1 from
                    // nextFreeCursor means that no entry is left unanswered.
                    this.revealed[this.cursor] = true;
                    this.cursor = this.nextFreeCursor(this.cursor);
                    // The time taken on this question is added to results[1], and the timer
                    // restarts for the next one.
                    this.results[1] += (int) (this.lastTime - this.startTime);
                    this.startTime = this.lastTime;
                    if (this.cursor == -1) {
                        this.setState(2);
                        this.screenId = this.stateIds[this.state];
                        super.canvas.applySoftKey(0);
                        super.canvas.showPlayLabel = true;
                        return;
                    }
                    break;
                }

                // Both the right and left keys simply toggle between the two answers.
                if (keyCode != 54 && super.canvas.gameAction != 5) {
                    if (keyCode == 52 || super.canvas.gameAction == 2) {
                        this.flipped = (this.flipped + 1) % 2;
                        return;
                    }
                } else {
                    this.flipped = (this.flipped + 1) % 2;
                    return;
                }
                break;
            case 2:
                // Keys -6 and -7 are ignored in this phase.
                if (keyCode == -6) {
                    return;
                }

                if (keyCode == -7) {
                    return;
                }

                if (keyCode == 53 || super.canvas.gameAction == 8) {
                    int slot;
                    // Confirming a cell toggles its mark; a removal moves the last entry into the
                    // freed slot, and new marks stop at matched.length.
                    if ((slot = GameCanvas.indexOf(this.row * this.cols + this.col, this.matched, this.matchedCount)) == -1) {
                        if (this.matchedCount < this.matched.length) {
                            this.matched[this.matchedCount] = this.row * this.cols + this.col;
                            ++this.matchedCount;
                        }
                    } else if (this.matchedCount > 0) {
                        --this.matchedCount;
                        this.matched[slot] = this.matched[this.matchedCount];
                    }

                    return;
                }

                if (keyCode != 54 && super.canvas.gameAction != 5) {
                    if (keyCode != 52 && super.canvas.gameAction != 2) {
                        if (keyCode != 50 && super.canvas.gameAction != 1) {
                            if (keyCode != 56 && super.canvas.gameAction != 6) {
                                // Key 0 clears every mark.
                                if (keyCode == 48) {
                                    this.matchedCount = 0;
                                }
                                break;
                            }

                            // Keys 2/4/6/8 and the matching game actions move the cursor with
                            // wraparound; the up and left branches wrap only below zero.
                            this.row = (this.row + 1) % this.rows;
                            return;
                        }

                        --this.row;
                        if (this.row < 0) {
                            this.row = this.rows - 1;
                            return;
                        }
                        break;
                    }

                    --this.col;
                    if (this.col < 0) {
                        this.col = this.cols - 1;
                        return;
                    }
                    break;
                }

                this.col = (this.col + 1) % this.cols;
                return;
            case 3:
                if (keyCode == 53 || super.canvas.gameAction == 8) {
                    // Only shown cells accept a placement, and confirming any other cell does
                    // nothing.
                    if (GameCanvas.contains(this.row * this.cols + this.col, this.selected, this.levelConfig[0][this.level - 1])) {
                        int pairSlot = this.indexOfPair(this.row * this.cols + this.col);
                        // On an empty cell the offered candidate is placed and marked used, and
                        // the offer moves on to the next unplaced candidate.
                        if (this.pairCount < this.candidates.length && pairSlot == -1) {
                            this.pairs[this.pairCount][0] = this.row * this.cols + this.col;
                            this.pairs[this.pairCount][1] = this.candidates[this.candidateCursor][0];
                            this.candidates[this.candidateCursor][1] = 0;
                            ++this.pairCount;
                            this.candidateCursor = this.nextCandidate(this.candidateCursor);
                        } else if (pairSlot != -1) {
                            // On an occupied cell the candidate is freed again, and the last
                            // placement is moved into the emptied slot.
                            for (int i = 0; i < this.candidates.length; ++i) {
                                if (this.candidates[i][0] == this.pairs[pairSlot][1]) {
                                    this.candidates[i][1] = 1;
                                    System.out.println("Done i = " + i);
                                    break;
                                }
                            }

                            this.pairs[pairSlot][1] = this.pairs[this.pairCount - 1][1];
                            this.pairs[pairSlot][0] = this.pairs[this.pairCount - 1][0];
                            --this.pairCount;
                            // If every candidate had been used, the offer starts again from the
                            // one just freed.
                            if (this.candidateCursor == -1) {
                                this.candidateCursor = this.nextCandidate(0);
                            }
                        }
                    }

                    return;
                }

                if (keyCode != 54 && super.canvas.gameAction != 5) {
                    if (keyCode != 52 && super.canvas.gameAction != 2) {
                        if (keyCode != 50 && super.canvas.gameAction != 1) {
                            if (keyCode != 56 && super.canvas.gameAction != 6) {
                                // Key 0 cycles the offered candidate; it stays -1 once none
                                // remain.
                                if (keyCode == 48) {
                                    this.candidateCursor = this.nextCandidate(this.candidateCursor);
                                }
                                break;
                            }

                            this.row = (this.row + 1) % this.rows;
                            return;
                        }

                        --this.row;
                        if (this.row < 0) {
                            this.row = this.rows - 1;
                            return;
                        }
                        break;
                    }

                    --this.col;
                    if (this.col < 0) {
                        this.col = this.cols - 1;
                        return;
                    }
                    break;
                }

                this.col = (this.col + 1) % this.cols;
                return;
        }

    }

    /**
     * The board size is the frame image size times the grid dimensions, e.g. 5 columns of 24 px
     * gives 120 px.
     */
    public final int getBoardWidth() {
        return canvas.poolImages[1].getWidth() * this.cols;
    }

    public final int getBoardHeight() {
        return canvas.poolImages[1].getHeight() * this.rows;
    }

    /**
     * Each phase ends when its limit from levelConfig has passed since startTime.
     */
    public final void tick(long now) {
        super.tick(now);

        switch (this.state) {
            case 0:
                if (this.lastTime - this.startTime >= this.levelConfig[1][this.level - 1] * 1000) {
                    // Moves on to the next shown cell; when all of them have been shown, the quiz
                    // begins.
                    ++this.revealCount;
                    this.startTime = now;
                    if (this.revealCount == this.levelConfig[0][this.level - 1]) {
                        this.setState(1);
                        this.screenId = this.stateIds[this.state];
                        return;
                    }
                }
                break;
            case 1:
                if (this.lastTime - this.startTime >= this.levelConfig[1][this.level - 1] * 1000) {
                    // On a timeout the question is skipped but left unanswered. If it is the only
                    // one left, nextFreeCursor returns -1, and a second scan from -1 finds it
                    // again.
                    this.cursor = this.nextFreeCursor(this.cursor);
                    if (this.cursor == -1) {
                        this.cursor = this.nextFreeCursor(this.cursor);
                    }

                    // A skipped question adds the full limit to the answer time.
                    this.results[1] += this.levelConfig[1][this.level - 1] * 1000;
                    System.out.println("UpdateTime CurtSelEtIntrus = " + this.cursor);
                    this.startTime = this.lastTime;
                    return;
                }
                break;
            case 2:
                if (this.lastTime - this.startTime >= this.levelConfig[3][this.level - 1] * 1000) {
                    this.startTime = now;
                    // setState records the elapsed time, and the full limit then replaces it in
                    // results[3].
                    this.setState(3);
                    this.results[3] = this.levelConfig[3][this.level - 1] * 1000;
                    this.screenId = this.stateIds[this.state];
                    return;
                }
                break;
            case 3:
                if (this.lastTime - this.startTime >= this.levelConfig[3][this.level - 1] * 1000) {
                    // When time runs out in phase 3, the round is scored with the full limit as
                    // the phase time; state stays at 3.
                    this.results[5] = this.levelConfig[3][this.level - 1] * 1000;
                    this.startTime = now;
                    this.computeScores();
                    super.canvas.showResult();
                }
                break;
        }

    }

    /**
     * Returns the index of the placement on the given cell, or -1 if the cell holds none.
     */
    private int indexOfPair(int cell) {
        int found = -1;

        for (int i = 0; found == -1 && i < this.pairCount; ++i) {
            if (this.pairs[i][0] == cell) {
                found = i;
            }
        }

        return found;
    }

    /**
     * Weighted total in which each marked cell and each correct placement counts double a phase 1
     * answer.
     */
    public final int getExactitude() {
        return this.scores[0] + 2 * this.scores[1] + 2 * this.scores[2];
    }

    /**
     * Plain average of the three percentages.
     */
    public final int getRawExactitude() {
        return (this.results[0] + this.results[2] + this.results[4]) / 3;
    }

    /**
     * Total in milliseconds of the answer time and the two timed phases.
     */
    public final int getGameTime() {
        return this.results[1] + this.results[3] + this.results[5];
    }

    // Next candidate still available after the given one, or -1 when none is left
    private int nextCandidate(int from) {
        // From -1 there is nothing to search.
        if (from == -1) {
            return -1;
        } else {
            int next;
            if (from + 1 >= this.candidates.length) {
                next = 0;
            } else {
                next = from + 1;
            }

            // The circular scan stops when it comes back to the current offer, which is kept only
            // while it is unplaced. Example with four candidates, the offer at 1 and only 0
            // unplaced: the scan checks 2, 3, then wraps and returns 0.
            if (this.candidateCursor == next) {
                return this.candidates[this.candidateCursor][1] == 1 ? this.candidateCursor : -1;
            } else {
                return this.candidates[next][1] == 1 ? next : this.nextCandidate(next);
            }
        }
    }

    // Advances the cursor to the next unanswered entry, or returns -1 after a full round
    private int nextFreeCursor(int start) {
        // Moves this.cursor one step with wraparound on each call, e.g. with 6 entries 5 goes to
        // 0, and skips answered entries until it comes back to start.
        if (this.cursor + 1 >= this.revealed.length) {
            this.cursor = 0;
        } else {
            ++this.cursor;
        }

        if (this.cursor == start) {
            return -1;
        } else {
            return !this.revealed[this.cursor] ? this.cursor : this.nextFreeCursor(start);
        }
    }
}
