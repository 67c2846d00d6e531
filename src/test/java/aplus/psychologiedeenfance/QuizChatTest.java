/*
 * Robolectric tests for Tchat, which runs one saved quiz as a chat. It reads the quiz's Devoir row
 * from DevoirsBD and its questions from <num>.json, posts each question as a message kept in
 * MessagesBD, grades the answer given in that message's row, and stores the score and progress on
 * the Devoir row. Tests seed a quiz with save, open Tchat with the quiz number in the iddev extra,
 * answer through row views with answer and its wrappers, and then check both the screen and the
 * stores. Restart and delete go through a confirmation dialog from the end row or the options
 * menu, and AfficheImage shows a tapped question image and scales it by pinch.
 */
package aplus.psychologiedeenfance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.List;
import java.util.function.Consumer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;

/** Jobs 8, 9 and 11 and the Tchat options menu of job 17: a quiz taken as a chat. */
@RunWith(RobolectricTestRunner.class)
public class QuizChatTest {
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Prefix of the reply to a wrong answer; the right answer follows it on the next line.
     */
    private static final String WRONG = "Mauvaise réponse. La bonne réponse :\n";

    @Test
    public void quizPostsQuestionsOneByOneScoresSavesAndResumes() throws Exception {
        Screens.write("info.txt", "Lea;Terminale;;;;");
        // Opening stores the title message at once; the greeting and the first question come
        // later, so each step is awaited.
        ActivityController<Tchat> c = open(quiz501());
        assertEquals(1, msgs("501").size());
        assertTrue(Screens.texts(c.get()).contains("L'attachement"));
        assertTrue(Screens.until(() -> msgs("501").size() == 2));
        // The greeting uses the pseudo, the first field of the info.txt written above.
        assertTrue(msgs("501").get(1).getEnonce().startsWith("Bonjour Lea !"));
        assertTrue(Screens.until(() -> msgs("501").size() == 4));
        // Three more seconds on the main looper add no message: with a question shown, Tchat waits
        // for the answer.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(4, msgs("501").size());
        assertEquals(1, msgs("501").get(2).getTypeQst());
        // The stored last question reads 3 while the first question waits, and 4 once it is
        // answered.
        assertEquals(3, devoir("501").getLastQuestion());
        assertTrue(Screens.texts(c.get()).contains("Question 1"));

        // A right answer adds its points to the title score and to the Devoir row, which also
        // gains a timestamp in getNiveau.
        assertEquals("+ 2.0 pt", click(c.get(), R.id.button21));
        assertEquals("2.0 / 2.0", title(c.get()));
        Devoir d = devoir("501");
        assertEquals(2f, d.getScoreEleve(), 0f);
        assertEquals(2f, d.getScoreTotal(), 0f);
        assertTrue(d.getNiveau().matches("\\(\\d\\d-\\d\\d-\\d{4}  \\d\\d:\\d\\d:\\d\\d\\)"));
        assertTrue(Screens.until(() -> last("501").getTypeQst() == 3));
        assertEquals(4, devoir("501").getLastQuestion());

        // Destroying and reopening checks resume: the seven stored messages stay, the score is
        // restored, and the waiting question still takes an answer, which turns 2.0 / 2.0 into 3.0
        // / 3.0.
        c.pause().stop().destroy();
        Tchat t = open("501").get();
        assertEquals(7, msgs("501").size());
        assertEquals("2.0 / 2.0", title(t));
        assertEquals("+ 1.0 pt", click(t, R.id.button31));
        assertEquals("3.0 / 3.0", title(t));
    }

    @Test
    public void eachQuestionTypeIsGradedRightAndWrong() throws Exception {
        // A multiple-choice enonce: the prompt, then the choices, split by @-@; the solution lists
        // the indexes of the right choices, 0 and 2, with the same separator.
        String mc = "Besoins ?@-@S12301curit12301@-@T12301l12301@-@Sommeil";
        // th is accepted with other case and a leading space, as the right answer below shows; dou
        // lists two accepted answers separated by a semicolon, which the reply shows joined by ou.
        String th = "Th12301orie de l'attachement", dou = "doudou;objet transitionnel";
        // Each type appears twice, answered first right and then wrong. The 20-point total counts
        // each type 6 question as 1 rather than its pt of 5: 2+2+1+1+3+3+2+2+1+1+1+1 = 20. The
        // right answers give 2+1+3+2+1+1 = 10.
        Tchat t = open(quiz("601", q("V1", "1", 2, "2"), q("V2", "1", 2, "2"), q("O1", "0", 3, "1"), q("O2", "0", 3, "1"),
                q(mc, "0@-@2", 4, "3"), q(mc, "0@-@2", 4, "3"), q("T1", th, 5, "2"), q("T2", th, 5, "2"),
                q("A1", "Explorer", 6, "5"), q("A2", "Explorer", 6, "5"), q("D1", dou, 7, "1"), q("D2", dou, 7, "1"))).get();
        assertEquals("+ 2.0 pt", click(t, R.id.button21));
        assertEquals(WRONG + "Vrai", click(t, R.id.button22));
        // For typeQst 3 with solution 0, button32 is graded right and button31 wrong, and the
        // reply names the right answer as Non.
        assertEquals("+ 1.0 pt", click(t, R.id.button32));
        assertEquals(WRONG + "Non", click(t, R.id.button31));
        assertEquals("+ 3.0 pt", answer(t, v -> tick(v, 0, 2)));
        // The ticked choices are stored in getReponse, one per line, each behind a dash and a
        // leading newline.
        assertEquals("\n- Sécurité\n- Sommeil", msgs("601").get(msgs("601").size() - 2).getReponse());
        // Ticking only choice 1 is wrong, and the reply lists the right choices.
        assertEquals(WRONG + "\n- Sécurité\n- Sommeil", answer(t, v -> tick(v, 1)));
        assertEquals("+ 2.0 pt", type(t, R.id.editText51, " théorie de l'ATTACHEMENT", R.id.button52));
        assertEquals(WRONG + "Théorie de l'attachement", type(t, R.id.editText51, "Piaget", R.id.button52));
        assertEquals("+ 1.0 pt", click(t, R.id.button31));
        // Type 6 is graded by the student: button31 claims the point, while button32 only shows
        // the expected answer and adds nothing.
        assertEquals("La réponse :\nExplorer", click(t, R.id.button32));
        assertEquals("+ 1.0 pt", type(t, R.id.editText61, "Objet transitionnel", R.id.button62));
        assertEquals(WRONG + "doudou ou objet transitionnel", type(t, R.id.editText61, "peluche", R.id.button62));

        // After the last question the closing message has type 4, and its row repeats the final
        // score.
        assertEquals(4, last("601").getType());
        assertEquals("10.0 / 20.0", title(t));
        assertTrue(text(row(t, msgs("601").size() - 1)).contains("10.0 / 20.0"));
        Devoir d = devoir("601");
        assertEquals(10f, d.getScoreEleve(), 0f);
        assertEquals(20f, d.getScoreTotal(), 0f);
        assertEquals(1, d.getEtat());
        assertEquals(12, d.getLastQuestion());
    }

    @Test
    public void firstPostsEndAfterALastTextQuestionAndStopWithoutAQuestionsFile() throws Exception {
        // A lone question of typeQst 0 needs no answer, so the quiz reaches its type 4 closing
        // message with three messages stored.
        open(quiz("703", q("Fin", "", 0, "0")));
        assertTrue(Screens.until(() -> last("703").getType() == 4));
        assertEquals(3, msgs("703").size());
        // Quiz 704 has a Devoir row but no questions file, so after three seconds only the title
        // message exists.
        new DevoirsBD(app).insertDevoir(new Devoir("704", "Sans fichier", "", "q.png", "", "Prof", "00:15:00", 0, 0, 0f, 0f, 0));
        open("704");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(1, msgs("704").size());
    }

    @Test
    public void endRowRestartsThenDeletesTheQuiz() throws Exception {
        // Once the single question is answered, position 4 is the end row; buttont1 asks to
        // restart and buttont2 asks to delete.
        Tchat t = open(quiz("701", q("Oui ?", "1", 3, "1"))).get();
        click(t, R.id.button31);
        View end = row(t, 4);
        assertTrue(text(end).contains("1.0 / 1.0"));
        end.findViewById(R.id.buttont1).performClick();
        confirm(R.string.info9, AlertDialog.BUTTON_POSITIVE);
        // Confirming the restart removes every message of the quiz, so getDevoirMessage returns
        // null, and then starts a new Tchat on the same number whose first message has type -1.
        assertNull(msgs("701"));
        Tchat again = (Tchat) Screens.next(t);
        assertEquals("701", again.getIntent().getStringExtra("iddev"));
        assertEquals(-1, msgs("701").get(0).getType());

        // A wrong answer now gives 0.0 / 1.0, so the restart also cleared the earlier point.
        click(again, R.id.button32);
        end = row(again, 4);
        assertTrue(text(end).contains("0.0 / 1.0"));
        end.findViewById(R.id.buttont2).performClick();
        confirm(R.string.info10, AlertDialog.BUTTON_POSITIVE);
        // Deleting removes both the messages and the Devoir row, and then opens MesDevoirs.
        assertNull(msgs("701"));
        assertNull(devoir("701"));
        assertEquals(MesDevoirs.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void tchatMenuRestartsDeletesAndQuits() throws Exception {
        Tchat t = open(quiz("702", q("Vrai ?", "1", 2, "1"))).get();
        RoboMenu menu = menu(t);
        // Four items: menu_tchat1 restarts, menu_tchat2 deletes and quitter finishes; the fourth
        // is not used.
        assertEquals(4, menu.size());
        assertTrue(Screens.until(() -> msgs("702").size() == 2));
        t.onOptionsItemSelected(menu.findItem(R.id.menu_tchat1));
        // Cancelling keeps both messages and starts no activity.
        confirm(R.string.info9, AlertDialog.BUTTON_NEGATIVE);
        assertEquals(2, msgs("702").size());
        assertNull(shadowOf(t).peekNextStartedActivity());

        t.onOptionsItemSelected(menu.findItem(R.id.menu_tchat1));
        confirm(R.string.info9, AlertDialog.BUTTON_POSITIVE);
        Tchat again = (Tchat) Screens.next(t);
        // The restarted quiz holds only its title message at first, then posts its second message
        // again.
        assertEquals(1, msgs("702").size());
        assertTrue(Screens.until(() -> msgs("702").size() == 2));
        RoboMenu againMenu = menu(again);
        again.onOptionsItemSelected(againMenu.findItem(R.id.menu_tchat2));
        confirm(R.string.info10, AlertDialog.BUTTON_POSITIVE);
        assertNull(msgs("702"));
        assertNull(devoir("702"));
        assertEquals(MesDevoirs.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
        again.onOptionsItemSelected(againMenu.findItem(R.id.quitter));
        assertTrue(again.isFinishing());
    }

    @Test
    public void tappedQuestionImageOpensFullScreenAndPinchScalesIt() throws Exception {
        File saved = new File(Environment.getExternalStorageDirectory(), "APLUS/Quiz/attachement.png");
        saved.getParentFile().mkdirs();
        // The image is copied under APLUS/Quiz on external storage, and tapping image11 must pass
        // that same path to AfficheImage in chImage.
        Files.copy(Paths.get("stubs/host/www/learning/images/devoir/attachement.png"), saved.toPath());
        Tchat t = open(quiz501()).get();
        assertTrue(Screens.until(() -> msgs("501").size() == 3));
        row(t, 2).findViewById(R.id.image11).performClick();
        assertEquals(saved.getPath(), shadowOf(t).peekNextStartedActivity().getStringExtra("chImage"));
        AfficheImage image = (AfficheImage) Screens.next(t);
        ImageView view = image.findViewById(R.id.imageV);
        assertEquals(240, ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth());
        // A pinch: one finger down, a second joins at span 200, then the fingers move to spans 260
        // and 390. The scale reads 1.5, which is 390/260, and after 585 it reads 2.25, which is
        // 1.5 × 585/390. So each move scales by its span over the previous one, and the move to
        // 260 adds no scale.
        image.onTouchEvent(touch(0, MotionEvent.ACTION_DOWN, 200));
        image.onTouchEvent(touch(0, MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 200));
        image.onTouchEvent(touch(20, MotionEvent.ACTION_MOVE, 260));
        image.onTouchEvent(touch(40, MotionEvent.ACTION_MOVE, 390));
        float[] v = new float[9];
        view.getImageMatrix().getValues(v);
        assertEquals(1.5f, v[Matrix.MSCALE_X], 0.01f);
        image.onTouchEvent(touch(60, MotionEvent.ACTION_MOVE, 585));
        view.getImageMatrix().getValues(v);
        assertEquals(2.25f, v[Matrix.MSCALE_X], 0.01f);
    }

    private String answer(Tchat t, Consumer<View> act) throws Exception {
        String id = t.getIntent().getStringExtra("iddev");
        // Waits for a last message of type 0 with typeQst above 1, the state in which each answer
        // here is given. It then acts on that row, waits for two more messages and returns the
        // second new row's text trimmed, which the tests read as the graded reply.
        assertTrue(Screens.until(() -> last(id).getType() == 0 && last(id).getTypeQst() > 1));
        int n = msgs(id).size();
        act.accept(row(t, n - 1));
        assertTrue(Screens.until(() -> msgs(id).size() >= n + 2));
        return text(row(t, n + 1)).trim();
    }

    private String click(Tchat t, int button) throws Exception {
        return answer(t, v -> v.findViewById(button).performClick());
    }

    private String type(Tchat t, int field, String text, int button) throws Exception {
        return answer(t, v -> {
            ((EditText) v.findViewById(field)).setText(text);
            v.findViewById(button).performClick();
        });
    }

    /**
     * Clicks each choice's checkbox by child index, so all choices must be laid out, then submits
     * with button41.
     */
    private void tick(View row, int... choices) {
        ListView list = row.findViewById(R.id.listView41);
        for (int i : choices) {
            list.getChildAt(i).findViewById(R.id.checkBox41).performClick();
        }
        row.findViewById(R.id.button41).performClick();
    }

    private RoboMenu menu(Activity a) {
        RoboMenu menu = new RoboMenu(a);
        assertTrue(a.onCreateOptionsMenu(menu));
        return menu;
    }

    /**
     * Checks that the latest dialog shows the expected message, presses the button, and idles the
     * main looper so the click's effects have run.
     */
    private void confirm(int message, int button) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(message), shadowOf(dialog).getMessage().toString());
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Waits first until the adapter holds the position, since Tchat adds rows over time, then
     * scrolls and maps the position to a child index as in MyQuizzesTest.
     */
    private View row(Tchat t, int position) throws InterruptedException {
        ListView list = t.findViewById(R.id.listviewperso);
        assertTrue(Screens.until(() -> list.getCount() > position));
        list.setSelection(position);
        assertTrue(Screens.until(() -> list.getFirstVisiblePosition() <= position && position <= list.getLastVisiblePosition()));
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    private static String text(View v) {
        // Every TextView adds a line, empty ones too, which is why answer trims the result.
        String out = v instanceof TextView ? ((TextView) v).getText() + "\n" : "";
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            out += text(((ViewGroup) v).getChildAt(i));
        }
        return out;
    }

    private static String title(Tchat t) {
        return ((TextView) t.findViewById(R.id.titleTchat)).getText().toString();
    }

    /** Two fingers span pixels apart on a line (the first one alone for ACTION_DOWN). */
    private static MotionEvent touch(long time, int action, float span) {
        MotionEvent.PointerProperties[] p = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        MotionEvent.PointerCoords[] c = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
        p[1].id = 1;
        c[0].x = 160 - span / 2;
        c[1].x = 160 + span / 2;
        return MotionEvent.obtain(0, time, action, action == MotionEvent.ACTION_DOWN ? 1 : 2, p, c, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    /**
     * Builds one question object by joining strings, so no value may hold a double quote; numQst
     * stays as the placeholder N until quiz fills it.
     */
    private static String q(String enonce, String solution, int type, String pt) {
        return "{\"numQst\":\"N\",\"enonce\":\"" + enonce + "\",\"solution\":\"" + solution
                + "\",\"typeQst\":\"" + type + "\",\"pt\":\"" + pt + "\"}";
    }

    /** A quiz of these questions, numbered from 1; gives its number. */
    private String quiz(String num, String... questions) throws Exception {
        // Replaces each placeholder with the question's 1-based position, so the third question
        // gets numQst 3.
        for (int i = 0; i < questions.length; i++) {
            questions[i] = questions[i].replace("\"N\"", "\"" + (i + 1) + "\"");
        }
        return save(num, "Quiz " + num, "{\"questions\":[" + String.join(",", questions) + "]}");
    }

    private String quiz501() throws Exception {
        Screens.host();
        // The questions come from the stub host's 501.json, which also holds the image question
        // used by the pinch test.
        return save("501", "L'attachement", Files.readString(Paths.get("stubs/host/www/learning/json/exos/501.json")));
    }

    /** A quiz as DevoirsOnlineI leaves it: its Devoir row and its questions file. */
    private String save(String num, String titre, String json) throws Exception {
        new DevoirsBD(app).insertDevoir(new Devoir(num, titre, "", "q.png", "", "Prof", "00:15:00", 0, 0, 0f, 0f, 0));
        Screens.write(num + ".json", json);
        return num;
    }

    private ActivityController<Tchat> open(String num) {
        // setup runs create, start and resume; the controller is returned so a test can later
        // pause, stop and destroy it.
        return Robolectric.buildActivity(Tchat.class, new Intent(app, Tchat.class).putExtra("iddev", num)).setup();
    }

    private List<Message> msgs(String num) {
        return new MessagesBD(app).getDevoirMessage(num);
    }

    private Message last(String num) {
        // Throws when the quiz has no messages, so callers wait until messages exist.
        List<Message> m = msgs(num);
        return m.get(m.size() - 1);
    }

    private Devoir devoir(String num) {
        // Returns null once the quiz has been deleted, which the delete tests assert.
        return new DevoirsBD(app).showOneWithFile(num);
    }
}
