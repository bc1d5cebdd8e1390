/*
 * Drives the Hajabarala block puzzle end to end under Robolectric: the difficulty chooser, the
 * intents its game buttons send, and the puzzle screen solved by synthetic touch drags. open()
 * goes through a freshly launched chooser to a BlockGameActivity. solve() finds the target order
 * by matching each tile's bitmap against the numbered PNG files in the level's directory. It then
 * moves tiles with drag(), which keeps a local list of the expected grid order in step with the
 * grid after every drop. The tests that open a puzzle call Host.unpack() first.
 */
package com.belvatec.barnaparichay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.belvatec.barnaparichay.widget.DynamicGridView;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class BlockGameTest {

    private Application app;
    /**
     * Set by openChooser and read by open and the chooser test, so each opened puzzle starts from
     * a newly launched chooser.
     */
    private Activity chooser;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        Host.install(app);
    }

    /** Home's Hajabarala button sends this intent. */
    private void openChooser() throws Exception {
        chooser = Host.launch(new Intent(app, BlockGameChooserActivity.class));
        Host.settle(100);
    }

    @Test
    public void hajabaralaChooserShowsEachDifficultyAndOpensItsNinePuzzles() throws Exception {
        openChooser();
        View indicator = chooser.findViewById(R.id.selection_indicator);
        // Each row holds a difficulty button, the panel of game buttons it reveals, and the
        // dimension that places the selection indicator below that button's top.
        int[][] levels = {{R.id.difficulty_medium, R.id.difficulty_medium_buttons, R.dimen.top_margin_medium},
                {R.id.difficulty_hard, R.id.difficulty_hard_buttons, R.dimen.top_margin_hard},
                {R.id.difficulty_easy, R.id.difficulty_easy_buttons, R.dimen.top_margin_easy}};
        for (int[] level : levels) {
            View button = chooser.findViewById(level[0]);
            button.performClick();
            Host.settle(500);
            for (int[] other : levels) {
                // Only the clicked difficulty is activated and only its panel is visible; the
                // other two panels are GONE, not merely hidden.
                assertEquals(other == level, chooser.findViewById(other[0]).isActivated());
                assertEquals(other == level ? View.VISIBLE : View.GONE, chooser.findViewById(other[1]).getVisibility());
            }
            // The indicator's y must equal the button's top plus that level's margin, within half
            // a pixel, once the settle has let the layout respond to the click.
            assertEquals(button.getTop() + chooser.getResources().getDimensionPixelSize(level[2]), indicator.getY(), 0.5f);
        }
        Host.draw(chooser, "hajabarala_chooser");
        // Each row holds a game button, the start and end index it must send, and the difficulty
        // from 1 to 3. The three sets cover 1 to 11, 12 to 50 and 51 to 60, and each is offered at
        // every difficulty.
        int[][] games = {{R.id.swarbarna_easy, 1, 11, 1}, {R.id.byanjanbarna_easy, 12, 50, 1}, {R.id.sankhya_easy, 51, 60, 1},
                {R.id.swarbarna_medium, 1, 11, 2}, {R.id.byanjanbarna_medium, 12, 50, 2}, {R.id.sankhya_medium, 51, 60, 2},
                {R.id.swarbarna_hard, 1, 11, 3}, {R.id.byanjanbarna_hard, 12, 50, 3}, {R.id.sankhya_hard, 51, 60, 3}};
        for (int[] game : games) {
            chooser.findViewById(game[0]).performClick();
            // getNextStartedActivity takes the intent off the queue, so each click is checked
            // against the intent it sent rather than an earlier one.
            Intent sent = shadowOf(app).getNextStartedActivity();
            assertEquals(BlockGameActivity.class.getName(), sent.getComponent().getClassName());
            assertEquals(game[1], sent.getIntExtra("start_index", 0));
            assertEquals(game[2], sent.getIntExtra("end_index", 0));
            assertEquals(game[3], sent.getIntExtra("difficulty", 0));
        }
    }

    @Test
    public void blockPuzzleIsSolvedByDraggingTilesAndPlayedAgain() throws Exception {
        // Launched without start and end indices, the puzzle finishes at once.
        assertTrue(Host.launch(new Intent(app, BlockGameActivity.class)).isFinishing());
        Host.unpack();
        BlockGameActivity puzzle = open(R.id.swarbarna_easy);
        DynamicGridView grid = puzzle.findViewById(R.id.block_grid);
        // Easy is a 2 by 2 grid: four tiles in two columns.
        assertEquals(4, grid.getCount());
        assertEquals(2, grid.getNumColumns());
        Host.draw(puzzle, "block_puzzle");
        solve(puzzle, "HajabaralaEasy");
        Host.draw(puzzle, "block_puzzle_won");
        puzzle.findViewById(R.id.play_again).performClick();
        Host.settle(100);
        assertEquals(View.GONE, puzzle.findViewById(R.id.win_screen).getVisibility());
        assertEquals(4, grid.getCount());
    }

    @Test
    public void playNextStepsUpToHardAndTheRangeCapsTheTiles() throws Exception {
        Host.unpack();
        BlockGameActivity puzzle = open(R.id.byanjanbarna_easy);
        DynamicGridView grid = puzzle.findViewById(R.id.block_grid);
        View next = puzzle.findViewById(R.id.play_next);
        solve(puzzle, "HajabaralaEasy");
        next.performClick();
        Host.settle(100);
        // Play next raises the difficulty: medium gives 9 tiles in 3 columns, and hard gives 16 in
        // 4.
        assertEquals(9, grid.getCount());
        assertEquals(3, grid.getNumColumns());
        assertEquals(View.VISIBLE, next.getVisibility());
        solve(puzzle, "HajabaralaMedium");
        next.performClick();
        Host.settle(100);
        assertEquals(16, grid.getCount());
        assertEquals(4, grid.getNumColumns());
        // At hard, play next is GONE, so hard is the top of the progression.
        assertEquals(View.GONE, next.getVisibility());
        solve(puzzle, "HajabaralaHard");

        grid = open(R.id.swarbarna_hard).findViewById(R.id.block_grid);
        // The 1 to 11 range holds 11 entries, fewer than the 16 a hard grid would show, so the
        // tile count is capped at 11 while the column count stays 4.
        assertEquals(11, grid.getCount());
        assertEquals(4, grid.getNumColumns());
    }

    /**
     * The qualifiers give a landscape screen of 1024 by 768 dp. On it, every tile's bottom edge
     * must lie at or above the banner's top in window coordinates.
     */
    @Test
    @Config(qualifiers = "w1024dp-h768dp-land")
    public void onATabletTheBannerAndItsCloseButtonShowBelowThePuzzle() throws Exception {
        Host.unpack();
        BlockGameActivity puzzle = open(R.id.byanjanbarna_hard);
        View banner = puzzle.findViewById(R.id.ad_banner);
        assertEquals(View.VISIBLE, puzzle.findViewById(R.id.ad_close).getVisibility());
        DynamicGridView grid = puzzle.findViewById(R.id.block_grid);
        int[] tile = new int[2], ad = new int[2];
        banner.getLocationInWindow(ad);
        for (int c = 0; c < grid.getChildCount(); c++) {
            grid.getChildAt(c).getLocationInWindow(tile);
            assertTrue(tile[1] + grid.getChildAt(c).getHeight() <= ad[1]);
        }
        Host.draw(puzzle, "block_puzzle_tablet");
    }

    @Test
    public void helpScreensOfShrutipathonAndHajabaralaOpenAndGoBack() throws Exception {
        // The block game gets a full easy range here because, without extras, it finishes at
        // launch and its help button could not be pressed.
        Activity[] games = {Host.launch(new Intent(app, AudioActivity.class)), Host.launch(new Intent(app, BlockGameActivity.class)
                .putExtra("start_index", 1).putExtra("end_index", 11).putExtra("difficulty", 1))};
        Class<?>[] helps = {AudioHelpActivity.class, BlockGameHelpActivity.class};
        for (int i = 0; i < 2; i++) {
            Host.settle(100);
            games[i].findViewById(R.id.help).performClick();
            Activity help = Host.follow();
            assertEquals(helps[i], help.getClass());
            Host.draw(help, helps[i].getSimpleName());
            help.findViewById(R.id.back).performClick();
            // Back finishes the help activity rather than starting another screen.
            assertTrue(help.isFinishing());
        }
    }

    private BlockGameActivity open(int game) throws Exception {
        openChooser();
        chooser.findViewById(game).performClick();
        // follow() yields the activity the click started; the cast fails the test if it is not a
        // BlockGameActivity.
        BlockGameActivity puzzle = (BlockGameActivity) Host.follow();
        Host.settle(100);
        return puzzle;
    }

    /**
     * Drags the tiles one by one into the order of their files, checking after each drop that the
     * others kept their order and ids and that only the solved order shows the win screen.
     */
    private void solve(BlockGameActivity puzzle, String level) throws Exception {
        DynamicGridView grid = puzzle.findViewById(R.id.block_grid);
        View win = puzzle.findViewById(R.id.win_screen);
        // Keys are compared by identity, matching the == check against grid items below. ids
        // records each tile's stable id at the start.
        Map<Object, Long> ids = new IdentityHashMap<>();
        List<Object> tiles = new ArrayList<>();
        List<Object> solved = new ArrayList<>();
        // Files are tried in number order, so solved ends up holding the tiles sorted by file
        // number. A missing number decodes to null, which sameAs never matches, so 70 only bounds
        // the search.
        for (int n = 1; n <= 70; n++) {
            Bitmap file = BitmapFactory.decodeFile(puzzle.getFilesDir() + "/" + puzzle.getBlockDirectory(level) + "/" + n + ".png");
            for (int p = 0; p < grid.getCount(); p++) {
                if (((Bitmap) grid.getItemAtPosition(p)).sameAs(file)) {
                    solved.add(grid.getItemAtPosition(p));
                }
            }
        }
        for (int p = 0; p < grid.getCount(); p++) {
            tiles.add(grid.getItemAtPosition(p));
            ids.put(tiles.get(p), grid.getItemIdAtPosition(p));
        }
        // Equal sizes show that every tile was matched to some file.
        assertEquals(tiles.size(), solved.size());
        // If the shuffle happened to come out already solved, one drag breaks the order, and the
        // win screen must stay hidden, so the loop below still has moves to make.
        if (tiles.equals(solved)) {
            drag(grid, 0, 1, tiles);
            assertEquals(View.GONE, win.getVisibility());
        }
        // Position i receives its target tile by a drag from wherever that tile sits, which shifts
        // only the tiles between the two positions, so earlier positions stay settled. For
        // example, [C,A,B] with target [A,B,C]: A moves from 1 to 0 giving [A,C,B], then B moves
        // from 2 to 1 giving [A,B,C].
        for (int i = 0; i < solved.size(); i++) {
            int j = tiles.indexOf(solved.get(i));
            if (j != i) {
                drag(grid, j, i, tiles);
                boolean done = tiles.equals(solved);
                // While unsolved, each grid position must hold the same tile object, and the same
                // id recorded at the start, as the local list does. This shows the drop moved
                // items without rebuilding them.
                for (int p = 0; !done && p < tiles.size(); p++) {
                    assertTrue(tiles.get(p) == grid.getItemAtPosition(p));
                    assertEquals(ids.get(tiles.get(p)), (Long) grid.getItemIdAtPosition(p));
                }
                // The win screen appears exactly when the order becomes solved, never after an
                // intermediate drop.
                assertEquals(done ? View.VISIBLE : View.GONE, win.getVisibility());
            }
        }
        assertEquals(View.VISIBLE, win.getVisibility());
    }

    /** Lifts the tile at one position and drops it on another, as a finger does. */
    private static void drag(DynamicGridView grid, int from, int to, List<Object> tiles) throws Exception {
        // Child views are indexed from the first visible position, so adapter positions are
        // shifted into child indices.
        View a = grid.getChildAt(from - grid.getFirstVisiblePosition());
        View b = grid.getChildAt(to - grid.getFirstVisiblePosition());
        // Events go to the centres of the two tiles, computed from their bounds in the grid.
        float[] start = {(a.getLeft() + a.getRight()) / 2f, (a.getTop() + a.getBottom()) / 2f};
        float[] end = {(b.getLeft() + b.getRight()) / 2f, (b.getTop() + b.getBottom()) / 2f};
        touch(grid, MotionEvent.ACTION_DOWN, start);
        touch(grid, MotionEvent.ACTION_MOVE, end);
        // Settling after the move and again after the lift lets anything the grid posted in
        // response run before the next event and before the caller checks the result.
        Host.settle(0);
        touch(grid, MotionEvent.ACTION_UP, end);
        Host.settle(0);
        // Mirrors the drop in the local list: the tile is removed at from and inserted at to,
        // shifting those in between by one.
        tiles.add(to, tiles.remove(from));
    }

    private static void touch(View grid, int action, float[] at) {
        // One event per phase with no intermediate moves, so a single MOVE jumps straight to the
        // target centre.
        MotionEvent event = MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, at[0], at[1], 0);
        grid.dispatchTouchEvent(event);
        event.recycle();
    }
}
