package adwords.fl.com.awords.Entity;

import java.util.List;

/**
 * One question of a section, with its options and the index of the right one.
 */
public class Question {
    private int id;
    private String question;
    private List<String> options;
    private int answer;

    public Question(int id, String question, List<String> options, int answer) {
        this.id = id;
        this.question = question;
        this.options = options;
        this.answer = answer;
    }

    public int getId() {
        return id;
    }

    public String getQuestion() {
        return question;
    }

    public List<String> getOptions() {
        return options;
    }

    public int getAnswer() {
        return answer;
    }
}
