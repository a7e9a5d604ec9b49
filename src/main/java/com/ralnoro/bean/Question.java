package com.ralnoro.bean;

import java.util.ArrayList;

/**
 * One test question as read from the questions XML, with its answers in document order and the
 * index of the answer the user picked.
 */
public class Question {

	private String category;
	private String page;
	private String type;
	private String img;
	private String text;
	private ArrayList<Answers> answers = new ArrayList<Answers>();
	// -1 until answered, then the index of the picked answer
	private int selectedText = -1;

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public String getPage() {
		return page;
	}

	public void setPage(String page) {
		this.page = page;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public ArrayList<Answers> getAnswers() {
		return answers;
	}

	public void addAnswers(Answers answer) {
		answers.add(answer);
	}

	public int getSelectedText() {
		return selectedText;
	}

	public void setSelectedText(int selectedText) {
		this.selectedText = selectedText;
	}

	public class Answers {

		private boolean correct;
		private String explanation;
		private String text;

		public boolean isCorrect() {
			return correct;
		}

		public void setCorrect(boolean correct) {
			this.correct = correct;
		}

		public String getExplanation() {
			return explanation;
		}

		public void setExplanation(String explanation) {
			this.explanation = explanation;
		}

		public String getText() {
			return text;
		}

		public void setText(String text) {
			this.text = text;
		}
	}
}
