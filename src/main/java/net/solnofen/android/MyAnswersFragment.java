/*
 * Lists the current user's answers inside a vertical container, one row view per answer, and each
 * row shows the user's avatar. The rows are also kept in answerItems so refreshAnswer can redraw
 * those whose answer has a given question id.
 */
package net.solnofen.android;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import net.solnofen.android.activity.MyAnswersActivity;
import net.solnofen.android.helpers.SessionManager;
import net.solnofen.android.model.ProfileAnswerItemSelf;
import net.solnofen.android.model.User;
import net.solnofen.android.rest.domain.response.AnswerResponse;

public class MyAnswersFragment extends BaseFragment {
    private LinearLayout answersContainer;
    private ImageButton backButton;
    private List<ProfileAnswerItemSelf> answerItems = new ArrayList<>();
    /**
     * Does nothing before the view exists. Otherwise every row with the matching question id
     * reloads its data view and requests a new layout, so more than one row can be refreshed.
     */
    public void refreshAnswer(Long questionId)
    {
        if(answersContainer==null)
            return;
        for(ProfileAnswerItemSelf item :answerItems )
        {
            if(item.mAnswerResponse.getQuestionId().equals(questionId)) {
                item.setDataView();
                item.requestLayout();
            }
        }
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Because the instance is retained, answerItems survives a view rebuild, so onCreateView
        // empties it before adding the new view's rows.
        setRetainInstance(true);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view  =  inflater.inflate(R.layout.my_answers_fragment, container, false);
        answersContainer = (LinearLayout) view.findViewById(R.id.my_answers_fragment_answers_container);
        backButton = (ImageButton) view.findViewById(R.id.toolbar_menu_button_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    getHostActivity(MyAnswersActivity.class).onBackPressed();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // With no current user the view is returned without any answer rows.
        User user = SessionManager.getInstance().getCurrentUser(context);

        if(user == null)
            return view;

        String userAvatar = user.getAvatarURL();

        answerItems.clear();
        for(AnswerResponse answer : user.getAnswers()) {

            // The rows open the answer screen through the current host, not the activity the
            // retained fragment was first created in.
            ProfileAnswerItemSelf item = new ProfileAnswerItemSelf(getActivity(),answer);
            item.setSelfImageUrl(userAvatar);
            // Rows fill the container's width and take their own height.
            ViewGroup.LayoutParams params =
                    new ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);
            answerItems.add(item);
            answersContainer.addView(item,params);


        }


        return view;
    }
}
