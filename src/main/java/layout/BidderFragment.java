/*
 * Links the user to an existing bidder record by looking up a bidder number under the Firebase
 * Realtime Database "bidder" node. When the user types the number, the lookup also checks the last
 * four digits of the stored cell number against the user's entry; a number passed in through the
 * fragment arguments skips that check. Both routes go through registerBidder, whose single-value
 * query reports to the shared mValueEventListener built in onViewCreated, and mForwardedBidder
 * tells that listener which route to take, so it must be set before the query starts. On a match
 * the name is shown, Register is swapped for Reset and a "Profile Created" dialog follows; Reset
 * clears the fields and swaps the buttons back.
 */
package layout;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import cysarel.com.sgbauction.R;
import cysarel.com.sgbauction.model.Bidder;
import cysarel.com.sgbauction.ui.MainActivity;
import cysarel.com.sgbauction.uihelpers.UIDialogHelper;

import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;

import java.util.Iterator;

import static cysarel.com.sgbauction.uihelpers.UISpannableStringHelper.boldColor;
import static cysarel.com.sgbauction.uihelpers.UISpannableStringHelper.color;
import static cysarel.com.sgbauction.uihelpers.UISpannableStringHelper.normal;

public class BidderFragment extends Fragment {

    /**
     * Filled from the "bidderNumber" argument in onCreateView and read in onViewCreated; it stays
     * empty when the fragment has no arguments, which means no forwarded lookup is made.
     */
    private String mBidderNumber = "";
    /**
     * True only while a lookup started from a forwarded number is pending or shown, so the result
     * listener skips the cell-digit check. A Register click sets it back to false before querying.
     */
    private boolean mForwardedBidder = false;
    /**
     * Host callback, set in onAttach only when the context implements OnBidderInteractionsListener
     * and cleared in onDetach, so it may be null whenever it is used.
     */
    private OnBidderInteractionsListener mListener;

    private DatabaseReference mBidderReference;
    /**
     * Holds the most recent lookup query so that onDetach can detach the shared listener from it.
     */
    private Query mBidderQuery;
    /**
     * Built once in onViewCreated and reused by every lookup; registerBidder must not run before
     * it exists.
     */
    private ValueEventListener mValueEventListener;

    private EditText txtBidderNumber;
    private TextInputLayout txtBidderNumberWrapper;
    private EditText txtCellNumber;
    private TextInputLayout txtCellNumberWrapper;
    private TextView txtBidderName;
    private Button btnRegister;
    private Button btnReset;

    /**
     * Public no-argument constructor the framework uses when it recreates the fragment.
     */
    public BidderFragment() {

    }

    /**
     * Creates a new instance of this fragment.
     * @return A new instance of fragment BidderFragment.
     */
    public static BidderFragment newInstance() {
        // No arguments are attached, so mBidderNumber stays empty and the view starts with no
        // forwarded lookup.
        return new BidderFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The toolbar title is cleared only when the host is MainActivity; other hosts are left
        // alone.
        if (getActivity() instanceof MainActivity) {
            ((MainActivity)getActivity()).setToolbarTitle("");
        }
        View rootView = inflater.inflate(R.layout.fragment_bidder, container, false);
        Bundle args = getArguments();

        btnRegister = rootView.findViewById(R.id.btnBidder_Register);
        btnReset = rootView.findViewById(R.id.btnBidder_Reset);
        txtBidderNumber = rootView.findViewById(R.id.txtBidder_BidderNumber);
        txtBidderNumberWrapper = rootView.findViewById(R.id.txtBidder_BidderNumberWrapper);

        txtCellNumber = rootView.findViewById(R.id.txtBidder_BidderCell);
        txtCellNumberWrapper = rootView.findViewById(R.id.txtBidder_BidderCellWrapper);
        // Masks the digits typed into the cell field the same way a password is masked.
        txtCellNumber.setTransformationMethod(PasswordTransformationMethod.getInstance());

        txtBidderName = rootView.findViewById(R.id.txtBidder_BidderName);

        // Register instructions
        TextView txtMessage1 = rootView.findViewById(R.id.txtBidder_Message1);
        // Builds the first instruction line from five resource strings, each followed by a space,
        // alternating dark-gray normal text with bold green-accent text.
        txtMessage1.setText(
            normal(
                color(
                    ContextCompat.getColor(getContext(), R.color.darkGray),
                    getResources().getString(R.string.bidderRegisterMessage1_1) + " "
                ),
                boldColor(
                        ContextCompat.getColor(getContext(), R.color.colorAccentGreen),
                        getResources().getString(R.string.bidderRegisterMessage1_2) + " "
                ),
                color(
                        ContextCompat.getColor(getContext(), R.color.darkGray),
                        getResources().getString(R.string.bidderRegisterMessage1_3) + " "
                ),
                boldColor(
                        ContextCompat.getColor(getContext(), R.color.colorAccentGreen),
                        getResources().getString(R.string.bidderRegisterMessage1_4) + " "
                ),
                color(
                        ContextCompat.getColor(getContext(), R.color.darkGray),
                        getResources().getString(R.string.bidderRegisterMessage1_5) + " "
                )
            )
        );

        // Second instruction line: three resource pieces, with only the middle one bold in the
        // accent color.
        TextView txtMessage2 = rootView.findViewById(R.id.txtBidder_Message2);
        txtMessage2.setText(
            normal(
                color(
                    ContextCompat.getColor(getContext(), R.color.darkGray),
                    getResources().getString(R.string.bidderRegisterMessage2_1) + " "
                ),
                boldColor(
                        ContextCompat.getColor(getContext(), R.color.colorAccentGreen),
                        getResources().getString(R.string.bidderRegisterMessage2_2) + " "
                ),
                color(
                        ContextCompat.getColor(getContext(), R.color.darkGray),
                        getResources().getString(R.string.bidderRegisterMessage2_3) + " "
                )
            )
        );

        // Third instruction line: six resource pieces that alternate gray and bold accent, ending
        // on a bold piece.
        TextView txtMessage3 = rootView.findViewById(R.id.txtBidder_Message3);
        txtMessage3.setText(
                normal(
                        color(
                                ContextCompat.getColor(getContext(), R.color.darkGray),
                                getResources().getString(R.string.bidderRegisterMessage3_1) + " "
                        ),
                        boldColor(
                                ContextCompat.getColor(getContext(), R.color.colorAccentGreen),
                                getResources().getString(R.string.bidderRegisterMessage3_2) + " "
                        ),
                        color(
                                ContextCompat.getColor(getContext(), R.color.darkGray),
                                getResources().getString(R.string.bidderRegisterMessage3_3) + " "
                        ),
                        boldColor(
                                ContextCompat.getColor(getContext(), R.color.colorAccentGreen),
                                getResources().getString(R.string.bidderRegisterMessage3_4) + " "
                        ),
                        color(
                                ContextCompat.getColor(getContext(), R.color.darkGray),
                                getResources().getString(R.string.bidderRegisterMessage3_5) + " "
                        ),
                        boldColor(
                                ContextCompat.getColor(getContext(), R.color.colorAccentGreen),
                                getResources().getString(R.string.bidderRegisterMessage3_6) + " "
                        )
                )
        );

        // Register action
        btnRegister.setOnClickListener(new View.OnClickListener() {
            // Checks the bidder number first, then the cell digits. Only when both are non-empty
            // does it clear their errors and start a lookup. An empty bidder number sets that
            // field's error and leaves any earlier cell error as it was.
            @Override
            public void onClick(View view) {
                hideKeyboard();
                // Check if bidder number is provided
                if (!txtBidderNumber.getText().toString().isEmpty()) {
                    txtBidderNumberWrapper.setError(null);

                    if (!txtCellNumber.getText().toString().isEmpty()) {
                        txtCellNumberWrapper.setError(null);
                        // Must be false before the query so that the listener applies the
                        // four-digit cell check to a typed-in number.
                        mForwardedBidder = false;
                        registerBidder(txtBidderNumber.getText().toString());
                    }
                    else {
                        txtCellNumberWrapper.setError("Please provide the last four digits of your cell nummber for verification.");
                    }
                }
                else {
                    txtBidderNumberWrapper.setError("Please provide a bidder number to register.");
                }
            }
        });

        // Reset action
        btnReset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Returns the screen to its starting state. Field errors and mForwardedBidder are
                // left as they are; the next Register click resets the flag anyway.
                hideKeyboard();
                txtBidderNumber.setText("");
                txtBidderName.setText("");
                txtCellNumber.setText("");

                btnReset.setVisibility(View.GONE);
                btnRegister.setVisibility(View.VISIBLE);
            }
        });

        // The argument is only stored here; onViewCreated uses it after the result listener
        // exists.
        if (args != null) {
            mBidderNumber = args.getString("bidderNumber");
        }

        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Handler for bidder lookup results
        mValueEventListener = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                if (dataSnapshot != null) {
                    Iterator<DataSnapshot> it = dataSnapshot.getChildren().iterator();
                    long count = dataSnapshot.getChildrenCount();
                    // Expect exactly one matching bidder
                    if (count == 1) {
                        while(it.hasNext()) {
                            DataSnapshot bidderData = it.next();
                            // A matched record without a Name child is passed over, and the user
                            // gets no dialog at all.
                            if (bidderData.hasChild("Name")) {
                                if (!mForwardedBidder) {
                                    // Verify if the cell last 4 digits match
                                    if (bidderData.hasChild("BidderCell")) {
                                        String cell = bidderData.child("BidderCell").getValue().toString();
                                        // Takes the last four characters of the stored value; for
                                        // example, a stored cell ending in "4567" gives "4567",
                                        // which must equal the typed text exactly, including
                                        // length.
                                        String testCellNumber = cell.substring(cell.length() -4, cell.length());
                                        if (testCellNumber.equals(txtCellNumber.getText().toString())) {
                                            final String bidderName = bidderData.child("Name").getValue().toString();
                                            final String bidderKey = bidderData.getKey();
                                            // First dialog of a two-step confirmation: "That's Me"
                                            // fills the fields and opens the second dialog, while
                                            // "Not Me!" has no listener and only closes it.
                                            UIDialogHelper.showDialog(getContext(),
                                                    "Thank You - " + bidderName,
                                                    "If this is not your name, please confirm the bidder number you've provided is correct and then try again.",
                                                    "That's Me",
                                                    "Not Me!",
                                                    new DialogInterface.OnClickListener() {
                                                        @Override
                                                        public void onClick(DialogInterface dialog, int which) {
                                                            // Built from the typed number rather than the stored
                                                            // BidderNumber; the equalTo query guarantees the two
                                                            // matched.
                                                            Bidder bidder = new Bidder(txtBidderNumber.getText().toString(), bidderName, bidderKey);

                                                            txtBidderNumber.setText(bidder.getNumber());
                                                            txtBidderName.setText(bidder.getName());
                                                            btnRegister.setVisibility(View.GONE);
                                                            btnReset.setVisibility(View.VISIBLE);
                                                            // Only this cell-verified route notifies the host,
                                                            // through onBidderRegistered, and only when the user
                                                            // confirms the second dialog while a listener is
                                                            // attached.
                                                            UIDialogHelper.showDialog(getContext(),
                                                                    "Profile Created",
                                                                    "You're bidder profile has been created. To participate in bidding on an auction, open a Lot's detail and use the 'Bidding' tab to place a bid.",
                                                                    "Ok",
                                                                    "",
                                                                    new DialogInterface.OnClickListener() {
                                                                        @Override
                                                                        public void onClick(DialogInterface dialog, int which) {
                                                                            if (mListener != null) {
                                                                                mListener.onBidderRegistered();
                                                                            }
                                                                        }
                                                                    },
                                                                    null
                                                            );
                                                        }
                                                    },
                                                    null);
                                        }
                                        else {
                                            // On a digit mismatch only the bidder number is
                                            // cleared, so the user keeps the typed cell digits.
                                            txtBidderNumber.setText("");
                                            UIDialogHelper.showDialog(getContext(), "No Match", "Invalid bidder match.", "Ok", "");
                                        }
                                    }
                                    else {
                                        // A matched record that has a Name but no BidderCell child
                                        // cannot be verified, so the user is told no cell was
                                        // found.
                                        UIDialogHelper.showDialog(getContext(), "No Cell Phone Match", "No cell found.", "Ok", "");
                                    }
                                }
                                else { // Forwarded bidder number, no cell verification
                                    // Forwarded route: no confirmation dialog and no host
                                    // callback; the record is accepted because the number came
                                    // from elsewhere in the app.
                                    Bidder bidder = new Bidder(
                                            txtBidderNumber.getText().toString(),
                                            bidderData.child("Name").getValue().toString(),
                                            bidderData.getKey()
                                    );

                                    // Update UI with bidder info
                                    txtBidderNumber.setText(bidder.getNumber());
                                    txtBidderName.setText(bidder.getName());
                                    // Clears the filler text that onViewCreated put in the cell
                                    // field for forwarded lookups.
                                    txtCellNumber.setText("");
                                    btnRegister.setVisibility(View.GONE);
                                    btnReset.setVisibility(View.VISIBLE);

                                    UIDialogHelper.showDialog(getContext(),
                                            "Profile Created",
                                            "You're bidder profile has been created. To participate in bidding on an auction, open a Lot's detail and use the 'Bidding' tab to place a bid.",
                                            "Ok",
                                            "");
                                }
                            }
                        }
                    }
                    else {
                        txtBidderNumber.setText("");
                        UIDialogHelper.showDialog(getContext(), "No Bidder Match", "Bidder not found.", "Ok", "");
                    }
                }
                else {
                    txtBidderNumber.setText("");
                    UIDialogHelper.showDialog(getContext(), "No Bidder Match", "Bidder not found.", "Ok", "");
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                // A failed or denied query only shows the database error message as a long toast;
                // the fields are left untouched.
                Toast.makeText(getContext(), databaseError.getMessage(), Toast.LENGTH_LONG).show();
            }
        };

        // Prefill if bidder number forwarded
        if (mBidderNumber.isEmpty()) {
            txtBidderName.setText("");
            txtBidderNumber.setText("");
            txtCellNumber.setText("");
        }
        else {
            txtBidderName.setText("");
            txtBidderNumber.setText(mBidderNumber);
            // Fills the cell field with fixed text so that it is not empty; forwarded lookups
            // never compare its content.
            txtCellNumber.setText("na");
            txtCellNumber.setTransformationMethod(PasswordTransformationMethod.getInstance());

            // Set before registerBidder so that the result takes the no-verification route.
            mForwardedBidder = true;
            registerBidder(mBidderNumber);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The listener is attached only if the host implements the interface; otherwise
        // registration completes without notifying anyone.
        if (context instanceof OnBidderInteractionsListener) {
            mListener = (OnBidderInteractionsListener) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // A single-value listener detaches by itself after it fires; removing it here covers a
        // lookup still pending when the fragment detaches, so its result is not delivered to the
        // detached fragment.
        if (mBidderQuery != null) {
            mBidderQuery.removeEventListener(mValueEventListener);
        }
        mListener = null;
    }

    /**
     * Callbacks for bidder events, implemented by the host activity.
     */
    public interface OnBidderInteractionsListener {
        void onBidderSelected();
        void onBidderRegistered();
    }

    /**
     * Queries the "bidder" children whose BidderNumber equals the given string exactly. Each call
     * replaces mBidderQuery, so onDetach can only detach from the latest query.
     */
    private void registerBidder(String bidderNumber) {
        mBidderReference = FirebaseDatabase.getInstance().getReference().child("bidder");
        mBidderQuery = mBidderReference.orderByChild("BidderNumber").equalTo(bidderNumber);
        mBidderQuery.addListenerForSingleValueEvent(mValueEventListener);
    }

    /**
     * Does nothing when no view has focus; otherwise it hides the soft keyboard for that view's
     * window and clears its focus so the cursor leaves the field.
     */
    private void hideKeyboard() {
        // Hide keyboard
        View view = getActivity().getCurrentFocus();
        if (view != null) {
            InputMethodManager inputMethodManager = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            view.clearFocus();
        }
    }
}
