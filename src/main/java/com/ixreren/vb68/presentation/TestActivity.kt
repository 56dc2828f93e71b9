/*
 * A test screen whose camera text calls createUpdateLayout with this activity; the attachment text
 * has a listener that does nothing.
 */
package com.ixreren.vb68.presentation

import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.ixreren.vb68.R

class TestActivity : AppCompatActivity(R.layout.activity_test) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val textPickAttachments: TextView = findViewById(R.id.text_pick_attachments)
        textPickAttachments.setOnClickListener { }

        val textCamera: TextView = findViewById(R.id.text_camera)
        textCamera.setOnClickListener {
            createUpdateLayout(this)
        }
    }
}
