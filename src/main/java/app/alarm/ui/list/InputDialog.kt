/*
 * Shows a centred modal dialog with a text field, a live character counter and cancel and confirm
 * buttons. onCreate inflates the layout, and initViews then looks up the views, applies the hint
 * and attaches the watcher. One ButtonClickListener class serves both buttons and tells them apart
 * by view id. Confirm passes the typed text to the optional callback before dismissing, while
 * cancel dismisses without calling it.
 */
package app.alarm.ui.list

import com.wx.account.koala.R
import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.Gravity
import android.view.View
import android.widget.EditText
import android.widget.TextView

class InputDialog(context: Context,private val hint:String) : Dialog(context,R.style.dialog) {

    /**
     * Assigned only in initViews, so calling addTextWatcher before onCreate runs would throw an
     * uninitialised-property error.
     */
    private lateinit var editText: EditText

    private lateinit var counterView:TextView

    var callback: InputDialog.Callback?=null

    interface Callback {
        fun sure(string: String)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.layout_inputdialog)
        // Together with the next line, this blocks both outside taps and the back key, so the
        // dialog closes only through its two buttons.
        setCanceledOnTouchOutside(false)
        setCancelable(false)

        val attributes = window!!.attributes
        attributes.gravity = Gravity.CENTER

        initViews()
    }


    fun addTextWatcher(){
        editText.addTextChangedListener(object:TextWatcher{
            override fun afterTextChanged(editable: Editable) {

            }

            override fun beforeTextChanged(charSequence: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(charSequence: CharSequence, start: Int, before: Int, count: Int) {
                // Rebuilds the label on every change from the field's current length, so three
                // characters show "3/10"; the 10 is fixed text.
                counterView.text = "${editText.text.length}/10"
            }
        })
    }

    fun initViews(){

        editText = findViewById(R.id.inputDialogEditText)
        counterView = findViewById(R.id.inputDialogCounter)
        findViewById<View>(R.id.inputDialogCancel).setOnClickListener(ButtonClickListener())
        findViewById<View>(R.id.inputDialogSure).setOnClickListener(ButtonClickListener())

        editText.hint = hint

        addTextWatcher()
    }


    inner class ButtonClickListener : View.OnClickListener {
        override fun onClick(v: View) {
            when (v.id) {
                R.id.inputDialogCancel -> this@InputDialog.dismiss()
                R.id.inputDialogSure ->{

                    // With no callback set, the text is dropped but the dialog still closes.
                    callback?.sure(editText.text.toString())
                    this@InputDialog.dismiss()

                }
            }
        }
    }
}
