// Stand-in for the file-browser library's FileChooser: that library is not served by any
// registry reachable here. It lists every file under the external storage directory as a
// CheckBox row; its button returns the ticked ones as file Uris in the ArrayList<Uri> extra
// "SELECTED_ITEMS" with RESULT_OK. The int extra "SELECTION_MODE" is a
// Constants.SELECTION_MODES ordinal; SINGLE_SELECTION (the default) keeps one box ticked.
package com.aditya.filebrowser;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.view.View;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FileChooser extends Activity {
    private final List<CheckBox> boxes = new ArrayList<>();
    private final List<File> files = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final boolean multiple = getIntent().getIntExtra("SELECTION_MODE",
                Constants.SELECTION_MODES.SINGLE_SELECTION.ordinal())
                == Constants.SELECTION_MODES.MULTIPLE_SELECTION.ordinal();
        File root = Environment.getExternalStorageDirectory();
        // Gathers every file under the root into one flat, sorted list with no folder navigation,
        // unlike the library's FileChooser, which lets the user browse folders.
        collect(root);
        LinearLayout list = new LinearLayout(this);
        list.setOrientation(LinearLayout.VERTICAL);
        for (File f : files) {
            final CheckBox box = new CheckBox(this);
            box.setText(f.getPath().substring(root.getPath().length()));
            box.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton button, boolean checked) {
                    if (checked && !multiple) {
                        for (CheckBox other : boxes) {
                            if (other != box) {
                                other.setChecked(false);
                            }
                        }
                    }
                }
            });
            boxes.add(box);
            list.addView(box);
        }
        Button ok = new Button(this);
        ok.setText("تایید");
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ArrayList<Uri> selected = new ArrayList<>();
                for (int i = 0; i < boxes.size(); i++) {
                    if (boxes.get(i).isChecked()) {
                        selected.add(Uri.fromFile(files.get(i)));
                    }
                }
                setResult(RESULT_OK, new Intent().putParcelableArrayListExtra("SELECTED_ITEMS", selected));
                finish();
            }
        });
        LinearLayout page = new LinearLayout(this);
        page.setOrientation(LinearLayout.VERTICAL);
        ScrollView scroll = new ScrollView(this);
        scroll.addView(list);
        page.addView(scroll, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        page.addView(ok);
        setContentView(page);
    }

    private void collect(File dir) {
        File[] children = dir.listFiles();
        if (children == null) {
            return;
        }
        Arrays.sort(children);
        for (File f : children) {
            if (f.isDirectory()) {
                collect(f);
            } else {
                files.add(f);
            }
        }
    }
}
