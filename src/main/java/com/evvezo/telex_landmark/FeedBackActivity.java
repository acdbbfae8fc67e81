/*
 * Collects a name, mobile number, email and notes from a form and passes them to an email app as
 * one plain-text message. The send button first runs local_validation. Only a true result leads to
 * sendFeedBack, which reads the fields again, builds a mailto intent and opens a chooser. The
 * action bar's up arrow closes the screen with finish.
 */
package com.evvezo.telex_landmark;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

public class FeedBackActivity extends Activity {
    /**
     * Bound in onCreate. Only etName, etMobileNo and etNote are required; etemail is copied into
     * the message unchecked.
     */
    EditText etName, etMobileNo, etNote, etemail;
    Button btnSend;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("Feedback");
        setContentView(R.layout.activity_feed_back);
        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setTitle("Feedback");

        etName=(EditText)findViewById(R.id.et_name);
        etMobileNo=(EditText)findViewById(R.id.et_mobile_no);
        etNote=(EditText)findViewById(R.id.et_note);
        etemail=(EditText)findViewById(R.id.et_email);
        btnSend=(Button)findViewById(R.id.btn_send);

        // Validation runs on every tap. A failed check leaves an error mark on the first empty
        // required field and sends nothing.
        btnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (local_validation()) {
                    sendFeedBack();
                }
            }
        });
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {


        switch (item.getItemId())
        {
            case android.R.id.home:

                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    private void sendFeedBack() {
        String name = etName.getText().toString();
        String mobile_no = etMobileNo.getText().toString();
        String EmailId = etemail.getText().toString();
        String note = etNote.getText().toString();

        // Empty fields still appear with their labels. With name "A", mobile "1" and an empty
        // email, the text starts "Name: A\n\nMobile Number: 1\n\nEmail: \n\nNotes: ".
        final String message = "Name: " + name +
                "\n\nMobile Number: " + mobile_no +
                "\n\nEmail: " + EmailId +
                "\n\nNotes: " + note;


        // ACTION_SENDTO with a mailto URI limits the targets to apps that handle mailto. The
        // recipient address comes from a string resource.
        final Intent mailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", getString(R.string.email), null));
        mailIntent.putExtra(Intent.EXTRA_SUBJECT, "Telex App Feedback [Android]");
        mailIntent.putExtra(Intent.EXTRA_TEXT,message);
        startActivity(Intent.createChooser(mailIntent, "Send email"));
    }

    /**
     * Checks name, then mobile, then notes, and marks only the first empty one. A field of spaces
     * is not equal to "" and so passes. Returns true only when all three are non-empty.
     */
    private Boolean local_validation() {

        String name = etName.getText().toString();
        String mobile_num = etMobileNo.getText().toString();
        String note = etNote.getText().toString();

        if (name.equals("")) {
            etName.setError("Please enter your name");
        } else if (mobile_num.equals("")) {


            // Reaching this branch means the name is filled, so its earlier error mark is cleared.
            // The notes branch clears the mobile field's mark, and success clears the notes
            // field's mark.
            etName.setError(null);
            etMobileNo.setError("Please enter your contact number");

        } else if (note.equals("")) {
            etMobileNo.setError(null);
            etNote.setError("Please enter notes");

        } else {

            etNote.setError(null);

            return true;
        }

        return false;
    }
}
