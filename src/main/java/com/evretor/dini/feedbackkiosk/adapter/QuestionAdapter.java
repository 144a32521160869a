/*
 * Binds a list of Question objects to fixed-height RecyclerView rows, shows the input widget that
 * matches each question's type, and writes each answer back into that Question's response as a
 * string. createQuestionHolder inflates a row and gives it the constructor's height, and
 * QuestionHolder looks up the row's widgets once. bindQuestion then removes the row's old
 * listeners, shows the stored response, and attaches new listeners tied to the bound position. The
 * adapter keeps the caller's list, not a copy, so the answers end up in the caller's Question
 * objects.
 */
package com.evretor.dini.feedbackkiosk.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import com.evretor.dini.feedbackkiosk.Models.Question;
import com.evretor.dini.feedbackkiosk.R;
import com.evretor.dini.feedbackkiosk.SuperClass.BaseActivity;

import java.util.ArrayList;

public class QuestionAdapter extends RecyclerView.Adapter
{
	/**
	 * Pixel height that createQuestionHolder assigns to every inflated row.
	 */
	private int itemHeight;
    private Context context;
    /**
     * Every listener reads this list by index when it fires and stores the answer into the
     * Question found there.
     */
    private ArrayList<Question> questions;

    public QuestionAdapter(ArrayList<Question> questions, Context context, int height)
    {
        this.questions = questions;
        this.context = context;
		this.itemHeight = height;
    }

    @Override
    public int getItemCount()
    {
        return questions.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        // All rows share one layout, so viewType is not used.
        return createQuestionHolder(parent, viewType);
    }
    
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
    {
        // The cast holds because onCreateViewHolder only ever returns QuestionHolder instances.
        bindQuestion((QuestionHolder) holder, position);
    }
    
    public void bindQuestion(final QuestionHolder holder, final int position)
    {
        // This reference is used only for display; the listeners below look the question up again
        // with questions.get(position) when they fire.
        Question question = questions.get(position);
        holder.questionText.setTypeface(BaseActivity.regularFont);
        holder.yesButton.setTypeface(BaseActivity.regularFont);
        holder.noButton.setTypeface(BaseActivity.regularFont);
        holder.responseEditText.setTypeface(BaseActivity.regularFont);
        
        // Concatenating with "" turns a null text into the word "null" instead of failing.
        holder.questionText.setText("" + question.getText());
        // Zero encodes an UNSPECIFIED measure spec, so the text is measured at its natural size.
        holder.questionText.measure(0, 0);
        
        // Detach the listeners of the holder's previous binding, so that showing this question's
        // answer below writes nothing into the question that the row showed before.
        holder.ratingBar.setOnRatingBarChangeListener(null);
        holder.yesButton.setOnCheckedChangeListener(null);
        holder.noButton.setOnCheckedChangeListener(null);
        holder.excellentButton.setOnCheckedChangeListener(null);
        holder.goodButton.setOnCheckedChangeListener(null);
        holder.poorButton.setOnCheckedChangeListener(null);
        holder.responseEditText.removeTextChangedListener(holder.responseWatcher);
        // A null response means the question has no answer yet, and each type case below handles
        // null in its own way.
        String response = question.getResponse();
        
        // A type outside 1 to 4 matches no case, so the row keeps the visibilities set by its
        // previous binding.
        switch(question.getType())
        {
            case 1:
                holder.ratingBar.setVisibility(View.GONE);
                holder.questionText.setVisibility(View.VISIBLE);
                holder.responseEditText.setVisibility(View.VISIBLE);
                holder.type3Group.setVisibility(View.GONE);
                holder.radioFrame.setVisibility(View.GONE);
                // The text watcher was removed above, so putting the stored text back does not
                // write it into the response again.
                holder.responseEditText.setText(response);
            break;
            
            case 2:
                holder.ratingBar.setVisibility(View.VISIBLE);
                holder.responseEditText.setVisibility(View.GONE);
                holder.type3Group.setVisibility(View.GONE);
                holder.radioFrame.setVisibility(View.GONE);
                // A stored "4.0" shows four stars and null shows zero; text that is not a number
                // makes parseFloat throw.
                holder.ratingBar.setRating(response == null ? 0 : Float.parseFloat(response));
            break;

            case 3:
                holder.ratingBar.setVisibility(View.GONE);
                holder.responseEditText.setVisibility(View.GONE);
                holder.type3Group.setVisibility(View.VISIBLE);
                holder.radioFrame.setVisibility(View.GONE);
                // clearCheck comes first so no check is left over from the previous binding; "1"
                // checks yes, "0" checks no, and null leaves both unchecked.
                holder.type3Group.clearCheck();
                holder.yesButton.setChecked("1".equals(response));
                holder.noButton.setChecked("0".equals(response));
            break;
            
            // Type 4 starts at the top level and stores "3" when the question has no answer yet;
            // a chosen level stays checked when the row is bound again.
            case 4:
                holder.ratingBar.setVisibility(View.GONE);
                holder.responseEditText.setVisibility(View.GONE);
                holder.type3Group.setVisibility(View.GONE);
                holder.type4Group.setVisibility(View.VISIBLE);
                holder.radioFrame.setVisibility(View.VISIBLE);
                
                if(response == null)
                {
                    response = "3";
                    questions.get(position).setResponse(response);
                }
                // response cannot be null here because of the default set just above.
                holder.excellentButton.setChecked(response.equals("3"));
                holder.goodButton.setChecked(response.equals("2"));
                holder.poorButton.setChecked(response.equals("1"));
            break;
        }
        
        // Listeners are attached only after the stored state is shown, so showing it writes
        // nothing back. A rating of 3.5 is stored as "3.5" and 4 as "4.0", which case 2 parses on
        // the next binding.
        holder.ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener()
				{
					@Override
					public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser)
					{
						questions.get(position).setResponse("" + rating);
					}
				});
        
        // When no is chosen, the group unchecks yes, so this listener writes "0" and the no
        // listener also writes "0"; whichever runs first, the result is "0".
        holder.yesButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){

				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
				{
					if(isChecked)
					{
						questions.get(position).setResponse("1");
					} 
					else
					{
						questions.get(position).setResponse("0");
					}
				}
			});
        
        holder.noButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){

				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
				{
					if(isChecked)
					{
						questions.get(position).setResponse("0");
					} 
					else
					{
						questions.get(position).setResponse("1");
					}
				}
			});
			
			// Unchecking a sibling calls that sibling's listener with false, which the isChecked
			// test ignores, so only the chosen level writes its value.
			holder.excellentButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){

				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
				{
					if(isChecked)
					{
						questions.get(position).setResponse("3");
						// The button is already checked at this point, and setChecked does nothing
						// when the state does not change.
						holder.excellentButton.setChecked(true);
						holder.goodButton.setChecked(false);
						holder.poorButton.setChecked(false);
					}
				}
			});
			
			holder.goodButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){

				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
				{
					if(isChecked)
					{
						questions.get(position).setResponse("2");
						
						holder.goodButton.setChecked(true);
						holder.excellentButton.setChecked(false);
						holder.poorButton.setChecked(false);
					}
				}
			});
			
			holder.poorButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){

				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
				{
					if(isChecked)
					{
						questions.get(position).setResponse("1");
						
						holder.poorButton.setChecked(true);
						holder.goodButton.setChecked(false);
						holder.excellentButton.setChecked(false);
					}
				}
			});
			
			// Tapping the frame around a button chooses that level too; checking the button also
			// runs its own listener, which writes the same "3".
			holder.excellentFrame.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View view)
					{
						holder.excellentButton.setChecked(true);
						holder.goodButton.setChecked(false);
						holder.poorButton.setChecked(false);
						
						questions.get(position).setResponse("3");
						
					}
				});
				
			// Same as the excellent frame, but for level "2".
			holder.goodFrame.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View view)
					{
						holder.goodButton.setChecked(true);
						holder.excellentButton.setChecked(false);
						holder.poorButton.setChecked(false);
						
						questions.get(position).setResponse("2");
					}
				});
				
			// Same as the excellent frame, but for level "1".
			holder.poorFrame.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View view)
					{
						holder.poorButton.setChecked(true);
						holder.goodButton.setChecked(false);
						holder.excellentButton.setChecked(false);
						
						questions.get(position).setResponse("1");
					}
				});
				
				// Every edit stores the whole current text, so the response matches the field. The
				// watcher is kept on the holder so that the next binding can remove it.
				holder.responseEditText.addTextChangedListener(holder.responseWatcher = new TextWatcher()
					{
						// Only afterTextChanged does any work; the other two callbacks are empty
						// because the TextWatcher interface requires them.
						@Override
						public void beforeTextChanged(CharSequence s, int start, int count, int after)
						{
							
						}

						@Override
						public void onTextChanged(CharSequence s, int start, int before, int count)
						{
							
						}

						@Override
						public void afterTextChanged(Editable s)
						{
							// An emptied field stores "" rather than null, so the question counts
							// as answered from then on.
							questions.get(position).setResponse(s.toString());
						}
					});
    }
    
    public QuestionHolder createQuestionHolder(ViewGroup parent, int viewType)
    {
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        // Passing the parent with attachToRoot false gives the root view layout params from the
        // XML, which the next step needs to set the height.
        View view = layoutInflater.inflate(R.layout.question_row_item_layout, parent, false);
		
		// fixed row height
        view.getLayoutParams().height = itemHeight;
        
        return new QuestionHolder(view);
    }

    /**
     * Holds the widgets of one row for every question type; bindQuestion decides which of them are
     * visible.
     */
    public class QuestionHolder extends RecyclerView.ViewHolder
    {
        TextView questionText;
        
        RatingBar ratingBar;
        
        RadioGroup type3Group;
        RadioButton yesButton;
        RadioButton noButton;
        
        EditText responseEditText;
        /**
         * The watcher most recently added to responseEditText, kept so the next binding can remove
         * it.
         */
        TextWatcher responseWatcher;
        
        RadioGroup type4Group;
        RadioButton excellentButton;
        RadioButton goodButton;
        RadioButton poorButton;
        View divider;
		
		FrameLayout excellentFrame;
		FrameLayout goodFrame;
		FrameLayout poorFrame;
		/**
		 * Container whose visibility turns the type 4 choice on and off; types 1 to 3 hide it.
		 */
		FrameLayout radioFrame;
        
        public QuestionHolder(View view)
        {
            super(view);
            
            questionText = (TextView) view.findViewById(R.id.question_textview);
            ratingBar = (RatingBar) view.findViewById(R.id.response_ratingbar);
            type3Group = (RadioGroup) view.findViewById(R.id.response_type3_radiogroup);
            yesButton = (RadioButton) view.findViewById(R.id.yes_radio_button);
            noButton = (RadioButton) view.findViewById(R.id.no_radio_button);
            
            responseEditText = (EditText) view.findViewById(R.id.response_edittext);
            
            type4Group = (RadioGroup) view.findViewById(R.id.response_type4_radiogroup);
            excellentButton = (RadioButton) view.findViewById(R.id.excellent_radio_button);
            goodButton = (RadioButton) view.findViewById(R.id.good_radio_button);
            poorButton = (RadioButton) view.findViewById(R.id.poor_radio_button);
            
            divider = view.findViewById(R.id.grayline);
			excellentFrame = (FrameLayout) view.findViewById(R.id.excellent_radio_button_frame);
			goodFrame = (FrameLayout) view.findViewById(R.id.good_radio_button_frame);
			poorFrame = (FrameLayout) view.findViewById(R.id.poor_radio_button_frame);
			radioFrame = (FrameLayout) view.findViewById(R.id.radio_frame_layout);
        }
    }
}
