/*
 * Drives the job detail screen and both share paths through Robolectric against the shared test
 * server. Each test first sets up a registered or guest session, then syncs the main screen and
 * opens a row's detail through All's static adapter. Rows are newest first, so position 0 is
 * advert 4 and position 3 is advert 1, as the share parameters below confirm. The tests check the
 * fields shown, the apply dialog, the share dialogs with the Facebook hand-off, and that guests
 * are refused.
 */
package cz.os.jobote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import cz.os.jobote.fragments.All;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

public class JobDetailActivityTest extends AppTest {

    /** The main screen after a sync, then the detail of the row at position (rows are newest first). */
    private static JobDetailActivity openRow(int position) {
        MainActivityTest.start();
        // The row is built straight from the static adapter and clicked. Robolectric records the
        // started intent without launching it, so next reads it and the detail activity is then
        // built by hand from that intent.
        All.myAdapter.getView(position, null, All.details).findViewById(R.id.detailListRowLayoutId).performClick();
        Intent intent = next(JobDetailActivity.class);
        return Robolectric.buildActivity(JobDetailActivity.class, intent).setup().get();
    }

    private static String text(JobDetailActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static Dialog waitForShareDialog() {
        // The share dialog appears only after background work, so the main looper is polled until
        // the latest dialog holds the Facebook button.
        waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.shareOnFB) != null);
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void detailShowsTheJob() {
        signIn();
        // Row 2 is a job without a reward: its reward fields are hidden, and its HTML description
        // goes into the WebView as data.
        JobDetailActivity activity = openRow(2);
        assertEquals("Sales manager", activity.getTitle().toString());
        assertEquals("Nordic Trade", text(activity, R.id.companyValueTextView));
        assertEquals("Brno", text(activity, R.id.locationValueTextView));
        assertEquals(View.GONE, activity.findViewById(R.id.rewardFieldsLayout).getVisibility());
        WebView description = (WebView) activity.findViewById(R.id.textViewPositionDescription);
        assertEquals("<p>Lead our sales team in Moravia.</p>", shadowOf(description).getLastLoadDataWithBaseURL().data);

        // Row 3 carries a reward, so its reward text is shown and the reward layout is visible.
        JobDetailActivity rewarded = openRow(3);
        assertEquals("20 000 CZK", text(rewarded, R.id.rewardValueEdiTextView));
        assertTrue(visible(rewarded.findViewById(R.id.rewardFieldsLayout)));
    }

    @Test
    public void applySendsTheAnswer() {
        String email = signIn();
        JobDetailActivity activity = openRow(3);
        // The apply dialog is prefilled from the e-mail and name preferences that signIn wrote.
        activity.findViewById(R.id.linearLayoutApply).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(email, ((EditText) dialog.findViewById(R.id.editTextMailApply)).getText().toString());
        assertEquals("Tester", ((EditText) dialog.findViewById(R.id.editTextNamelApply)).getText().toString());

        ((EditText) dialog.findViewById(R.id.editTextMailApply)).setText("not an e-mail");
        // A malformed address is refused locally: a toast appears at once and the dialog stays
        // open.
        dialog.findViewById(R.id.imageButtonSendApply).performClick();
        assertEquals("Invalid e-mail address", latestToast());
        assertTrue(dialog.isShowing());

        ((EditText) dialog.findViewById(R.id.editTextMailApply)).setText(email);
        ((EditText) dialog.findViewById(R.id.editTextMessageApply)).setText("I would like this job.");
        dialog.findViewById(R.id.imageButtonSendApply).performClick();
        // A valid send involves a server round trip, so the test polls for the success toast and
        // then expects the dialog to be closed.
        waitFor(() -> "Your answer was sent".equals(latestToast()));
        assertFalse(dialog.isShowing());
        // The applicant's message must not show up in any log line.
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            assertFalse(item.msg.contains("I would like this job."));
        }
    }

    @Test
    public void shareFromRowAndDetail() {
        signIn();
        MainActivityTest.start();
        // button2 is the row's share button; it leads to the same share dialog as the detail
        // screen.
        All.myAdapter.getView(0, null, All.details).findViewById(R.id.button2).performClick();
        Dialog share = waitForShareDialog();
        for (int button : new int[] {R.id.shareOnFB, R.id.shareOtherImageButton}) {
            // Both buttons must have been laid out with a non-zero size, so they really appear in
            // the dialog.
            assertTrue(share.findViewById(button).getWidth() > 0 && share.findViewById(button).getHeight() > 0);
        }
        share.findViewById(R.id.shareOtherImageButton).performClick();
        // Other apps are offered through a chooser that wraps ACTION_SEND. Its text holds the
        // header, the test server's loopback address and the advert, reward and user query
        // parameters, with advert 4 and reward 12 for the newest row.
        Intent chooser = nextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("Android developer. Apply today! http://127.0.0.1:"));
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("advert=4&reward=12&user="));

        // The Facebook button hands the share URL and the header message to FacebookShareActivity
        // as extras.
        share.findViewById(R.id.shareOnFB).performClick();
        Intent facebook = next(FacebookShareActivity.class);
        String url = facebook.getStringExtra("url");
        assertEquals("Mobilio is loking for Android developer. Apply today! ", facebook.getStringExtra("header_message"));
        // Building the activity runs onCreate. onCreate starts an ACTION_VIEW on the facebook.com
        // share page, with the URL as its "u" parameter, and finishes.
        FacebookShareActivity shareActivity = Robolectric.buildActivity(FacebookShareActivity.class, facebook).setup().get();
        Intent view = nextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("www.facebook.com", view.getData().getHost());
        assertEquals(url, view.getData().getQueryParameter("u"));
        assertTrue(shareActivity.isFinishing());

        // Sharing from the detail of row 3, the oldest row, sends advert 1 with reward 11.
        JobDetailActivity detail = openRow(3);
        detail.findViewById(R.id.linearLayoutShare).performClick();
        waitForShareDialog().findViewById(R.id.shareOtherImageButton).performClick();
        send = nextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("advert=1&reward=11&user="));
    }

    @Test
    public void guestsCannotShare() {
        signInAsGuest();
        // For a guest, the detail share button only shows a refusal toast.
        JobDetailActivity detail = openRow(0);
        detail.findViewById(R.id.linearLayoutShare).performClick();
        assertEquals("Only registered users can share jobs", latestToast());
        // The toast count checks that the row's share button adds exactly one more refusal, with
        // no progress dialog started.
        int toasts = ShadowToast.shownToastCount();
        All.myAdapter.getView(0, null, All.details).findViewById(R.id.button2).performClick();
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
        assertEquals("Only registered users can share jobs", latestToast());
        assertFalse(ShadowDialog.getLatestDialog() instanceof android.app.ProgressDialog);
    }
}
