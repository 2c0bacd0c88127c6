/*
 * Shows a dialog with rename, delete, share and detail actions and forwards the tapped one to the
 * ActionListener given to newInstance, then closes. onCreateDialog inflates the layout and
 * registers this dialog as click listener on each of the four action views. onClick maps the view
 * id to the matching listener call. The listener lives only in a field and is never saved with the
 * fragment, so an instance without one closes itself in onCreate.
 */
package com.talmetro.videocutter.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.talmetro.merger.videocutter.R;

public class ChooseActionDialog extends DialogFragment implements View.OnClickListener {

    public interface ActionListener {
        void onDelete();

        void onShare();

        void onDetail();

        void onRename();
    }

    private ActionListener listener;

    /**
     * The listener is set directly on the instance instead of through arguments, so it is lost
     * whenever the dialog is recreated.
     */
    static ChooseActionDialog newInstance(ActionListener listener) {
        ChooseActionDialog dialog = new ChooseActionDialog();
        dialog.listener = listener;
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // recreated by the system without the screen it acts for
        if (listener == null) {
            dismiss();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.action_rename:
                listener.onRename();
                break;
            case R.id.action_delete:
                listener.onDelete();
                break;
            case R.id.action_share:
                listener.onShare();
                break;
            case R.id.action_detail:
                listener.onDetail();
                break;
            default:
                break;
        }
        // Dismisses after every click, including ids that the default branch ignores.
        dismiss();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Inflated with a null parent because the AlertDialog supplies the container through
        // setView.
        View contentView = requireActivity().getLayoutInflater().inflate(R.layout.dialog_choose_action, null);

        contentView.findViewById(R.id.action_rename).setOnClickListener(this);
        contentView.findViewById(R.id.action_delete).setOnClickListener(this);
        contentView.findViewById(R.id.action_share).setOnClickListener(this);
        contentView.findViewById(R.id.action_detail).setOnClickListener(this);

        AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity(), R.style.AppCompatAlertDialogStyle);
        builder.setView(contentView);
        return builder.create();
    }
}
