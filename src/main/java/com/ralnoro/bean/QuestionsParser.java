/*
 * Turns a quiz XML document into questions through SAX callbacks. startElement builds a Question
 * or an answer from attributes, characters buffers text, and endElement attaches that text and
 * files each finished question under its category. The comma-joined path of open elements in
 * parent decides which branch runs, so a tag is handled only at its expected depth. Title,
 * description and notice text from the root's direct children is kept for the getters.
 */
package com.ralnoro.bean;

import java.util.ArrayList;
import java.util.Hashtable;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

public class QuestionsParser extends DefaultHandler {

	/**
	 * Maps each category attribute to its questions in document order. Hashtable rejects a null
	 * key, so every question needs a category attribute.
	 */
	Hashtable<String, ArrayList<Question>> allQuest = new Hashtable<String, ArrayList<Question>>();

	/**
	 * Holds the text since the most recent start tag. It is replaced at each startElement, so a
	 * leaf element's buffer holds only its own content.
	 */
	private StringBuffer sb = null;
	private String parent;

	private Question question;

	private Question.Answers answers;
	
	private String title;
	private String descr;
	private String notice;


	/**
	 * These warnings and the two error callbacks below print to standard error and return without
	 * throwing.
	 */
	@Override
	public void warning(SAXParseException e) {
		System.err.println("warning: " + e.getMessage());

	}

	@Override
	public void error(SAXParseException e) {
		System.err.println("error: " + e.getMessage());
	}

	@Override
	public void fatalError(SAXParseException e) {
		System.err.println("fatalError: " + e.getMessage());
	}

	@Override
	public void startDocument() throws SAXException {
		sb = new StringBuffer();
		parent = "";
	}

	@Override
	public void endDocument() throws SAXException {
		super.endDocument();
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException,
			IllegalArgumentException {
		sb = new StringBuffer();
		if (parent.equalsIgnoreCase("questions")) { // Root
			if (localName.equalsIgnoreCase("question")) {
				question = new Question();
				question.setCategory(attributes.getValue("category"));
				question.setPage(attributes.getValue("page"));
				question.setType(attributes.getValue("type"));
				question.setImg(attributes.getValue("img"));
				question.setText(attributes.getValue("text"));
			}
		} else if (parent.equalsIgnoreCase("questions,question,answers")) {
			if (localName.equalsIgnoreCase("answer")) {
				answers = question.new Answers();
				// parseBoolean gives true only for a case-insensitive "true", so a missing or
				// different value marks the answer as wrong.
				answers.setCorrect(Boolean.parseBoolean(attributes
						.getValue("correctAnswer")));
				answers.setExplanation(attributes.getValue("explanation"));
			}
		}
		// parent holds the comma-separated path of open elements
		if (parent.length() > 0)
			parent = parent.concat(",");
		parent = parent.concat(localName);
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {

		// Removes the closing element from the path so the checks below test its parent. For
		// example, closing answer turns "questions,question,answers,answer" into
		// "questions,question,answers". A path without a comma is left as it is.
		int c = parent.lastIndexOf(',');
		if (c > 0) {
			parent = parent.substring(0, c);
		}

		if (parent.equalsIgnoreCase("questions,question,answers")) {
			if (localName.equalsIgnoreCase("answer")) {
				answers.setText(sb.toString());
				question.addAnswers(answers);
			}
		} else if (parent.equalsIgnoreCase("questions")) {
			if (localName.equalsIgnoreCase("title")) {
				title = sb.toString();
			} else if (localName.equalsIgnoreCase("description")) {
				descr = sb.toString();
			}else if (localName.equalsIgnoreCase("notice")) {
				notice = sb.toString();
			} else if (localName.equalsIgnoreCase("question")) {
				ArrayList<Question> questions;
				if (!allQuest.containsKey(question.getCategory())) {
					questions = new ArrayList<Question>();
					allQuest.put(question.getCategory(), questions);
				}else{
					questions = allQuest.get(question.getCategory());
				}
				questions.add(question);
			}
		}

	}

	public Hashtable<String, ArrayList<Question>> getAllQuest() {
		return allQuest;
	}
	
	public String getTitle() {
		return title;
	}

	public String getDescr() {
		return descr;
	}
	
	public String getNotice(){
		return notice;
	}

	@Override
	public void characters(char[] ch, int start, int length) {
		sb.append(ch, start, length);

	}

}
