/*
 * Drives a two-step lookup over a sentence. getSegmentation requests the segmentation for a
 * position on a background HttpGetThread, and the response fills the Words word list. Then
 * getDictionary, by word or by list index, requests each term's entry, and its response is parsed
 * into Words before the user listener is called. The listener must be set before any response
 * arrives, since both callbacks call it without a null check.
 */
package com.drarorel.android.util.words;

import com.drarorel.android.util.DataQueryWebApi;
import com.drarorel.android.util.HttpGetThread;
import com.drarorel.android.util.HttpGetThread.HttpGetListener;

import java.util.List;

public class WordsTool {
	
	private String mSentence;
	private int mPos;
	private Words mWords;
	/**
	 * Starts true and is set from each segmentation parse, so after a failed parse
	 * getDictionary(int) refuses until a later response parses.
	 */
	private boolean mSegRequest = true;
	private SegWordsListener mUserSegWordsListener;
	private HttpGetListener mSegWordsListener = new HttpGetListener() {

		@Override
		public void getHttpResult(String result) {
			// Parsing first means getWordsList already reflects this response when the listener
			// runs; the listener receives the raw response text.
			mSegRequest = mWords.readData(result);
			mUserSegWordsListener.getSegWords(result);
		}
	};
	
	private class DictionaryListener implements HttpGetListener {
		
		public String mWord;
		
		DictionaryListener(String word) {
			mWord = new String(word);
		}
		
		@Override
		public void getHttpResult(String result) {
			// The stored word's interpretations are replaced before the listener is told, so
			// interetationIsRequest and getInteretation see the new data inside the callback.
			mWords.readInterpretation(mWord,result);
			mUserSegWordsListener.getDictionary(mWord, result);
		}
		
	}
	
	public interface SegWordsListener {
		public void getSegWords(String result);

		public void getDictionary(String word, String interpretation);
	}
	
	public WordsTool(String sentence, SegWordsListener listener) {
		this.mSentence = sentence;
		this.mUserSegWordsListener = listener;
		mWords = new Words();
	}
	
	public void setSentence(String sentence) {
		this.mSentence = sentence;
	}
	
	public String getSentence() {
		return this.mSentence;
	}
	
	public String getSegmentationUrl(int pos) {
		// The whole sentence is URL-encoded, and pos is sent as the index parameter alongside it.
		String encodesentence = DataQueryWebApi.urlEncodeToUTF8ForChinese(mSentence);
		String url = "https://lookup.example/swords/default.aspx?r=SWORDSSEG&words=" + encodesentence
				+ "&index=" + pos;
		
		return url;
	}
	
	public String getWord() {
		// Returns the single character at mPos, or null when out of range; for a sentence of
		// length 3, mPos 3 gives null.
		if (0 <= this.mPos && this.mPos < this.mSentence.length()) {
			return this.mSentence.substring(mPos, mPos + 1);
		}
		return null;
	}
	
	public void setOnWordsListener(SegWordsListener listener) {
		this.mUserSegWordsListener = listener;
	}
	
	public int getPos() {
		return this.mPos;
	}
	
	public int size() {
		return this.mSentence.length();
	}
	
	public void getSegmentation(int pos) {
		// mPos is stored before the request starts, so getWord and getPos reflect this position
		// while the response is pending.
		this.mPos = pos;
		String url = this.getSegmentationUrl(pos);
		HttpGetThread thread = new HttpGetThread(mSegWordsListener, url);
		thread.start();
	}
	
	private String getDictionaryUrl(String word) {
		String encodeword = DataQueryWebApi.urlEncodeToUTF8ForChinese(word);
		return "https://lookup.example/link/redirect.aspx?r=SWORDS&cls=A001&words=" + encodeword;
	}
	
	public boolean getDictionary(String word) {
		String url = getDictionaryUrl(word);
		HttpGetThread httpGetThread = new HttpGetThread(new DictionaryListener(word), url);
		// Returns true once the thread has started; the result arrives later through
		// DictionaryListener.
		httpGetThread.start();
		return true;
	}
	
	public boolean getDictionary(int index) {
		if (!mSegRequest)
			return false;
		List<String> wordsList = mWords.getWordsList();
		// With two words listed, index 2 returns false; a negative index is not checked and makes
		// List.get throw.
		if (index >= wordsList.size())
			return false;
		String word = wordsList.get(index);
		return getDictionary(word);
	}
	
	public List<String> getWordsList() {
		return mWords.getWordsList();
	}
	
	public String getInteretation(int index) {
		List<String> wordsList = mWords.getWordsList();
		if (index >= wordsList.size())
			return null;
		String word = wordsList.get(index);
		return mWords.getInteretationXml(word);
	}
	
	public boolean interetationIsRequest(int index) {
		List<String> wordsList = mWords.getWordsList();
		if (index >= wordsList.size())
			return false;
		String word = wordsList.get(index);
		return interetationIsRequest(word);
	}
	
	public boolean interetationIsRequest(String word) {
		Word mWord = mWords.getWord(word);
		// True once at least one interpretation has been parsed for the word; a word never
		// segmented or looked up makes getWord return null, and this line then throws.
		return mWord.size() > 0;
	}
	
}
