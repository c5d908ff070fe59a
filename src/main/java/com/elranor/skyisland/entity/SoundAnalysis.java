/*
 * Loads 16-bit samples through an ObservationWindow and computes two simple measures: the sum of
 * absolute amplitudes and the number of sign changes. Call setFilePath, getSource, check
 * isNotEmpty, then basicAnalysis before reading the getters.
 */
package com.elranor.skyisland.entity;

public class SoundAnalysis {
	
	private short [] analysisSource = null;
	private ObservationWindow sourcePool = null;
	
	private int shortEnergy = 0;
	private int crossZero = 0;
	
	public SoundAnalysis() {
		sourcePool = new ObservationWindow();
	}
	
	public void setFilePath(String newPath) {
		sourcePool.setFilePath(newPath);
	}

	public void getSource() {
		analysisSource = sourcePool.getSoundSource();
	}
	
	public boolean isNotEmpty() {
		return analysisSource != null;
	}
	
	/**
	 * Zero counts as non-negative. For samples {3, -2, 0, -1}, energy is 6 and crossings are 3: 3
	 * to -2, -2 to 0, and 0 to -1. analysisSource must be non-null.
	 */
	public void basicAnalysis() {
		shortEnergy = 0;
		crossZero = 0;
		for (int count = 0; count < analysisSource.length; ++count) {
			shortEnergy += Math.abs(analysisSource[count]);
			if (count != 0) {
				if ((analysisSource[count - 1] >= 0 && analysisSource[count] < 0) ||
						(analysisSource[count - 1] < 0 && analysisSource[count] >= 0)) {
					++crossZero;
				}
			}
		}
	}
	
	
	public int getShortEnergy() {
		return shortEnergy;
	}
	
	public int getCrossZero() {
		return crossZero;
	}
}
