/*
 * Plays three WAV samples as music tracks and two tone sequences as effects through the Nokia
 * Sound API. The samples are read from resources in field initialisers, before the constructor
 * runs. The constructor then wraps them in Sound objects. The players sit in static arrays, so the
 * static playSound, playEffect, playTrack and stopTrack calls rely on a SoundPlayer having been
 * built first. SaveData.soundOn gates whether anything starts.
 */
package lormerel;

import com.nokia.mid.sound.Sound;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

//Used to store, control playback and iterate sounds

class SoundPlayer {

	/**
	 * Every entry is true, so playEffect and playTrack never wait for a sound to finish and always
	 * restart it.
	 */
	private static final boolean[] effectFlags = { true, true, true, true, true };
	
	final byte[] canastaWav=loadResource("/lormerel/snd/canasta.wav"); // basket
	final byte[] aroWav=loadResource("/lormerel/snd/aro.wav"); // ring
	final byte[] pitoWav=loadResource("/lormerel/snd/pito.wav"); // whistle
	
	/**
	 * This order fixes track numbers: canasta is track 0, aro 1 and pito 2.
	 */
	private final byte [][] sampleData =new byte[][]{canastaWav, aroWav, pitoWav}; // audio samples
	
	/**
	 * Static, so building a second SoundPlayer replaces the shared players.
	 */
	private static Sound[] tracks=new Sound[3]; // Music tracks
	private static Sound[] effects=new Sound[2]; // Sound FX
	private static byte [][] effects_data=new byte [2][]; // Sound FX Data

	private static byte currentTrack;
	
	// BASKET sounds:
	
	public SoundPlayer() {
		
		try {
			
			initSounds();
			for (int i=0;i<3;i++) {
				// A sample that failed to load leaves its slot null, and playTrack skips it.
				if(sampleData[i]!=null) tracks[i]=new Sound(sampleData[i],Sound.FORMAT_WAV);
			}
			currentTrack=0;
		} catch (Exception e) {
			System.out.println("exception error : " + e);
		}	
	}
	/**
	 * Copies the resource byte by byte until the end of the stream. A missing resource makes
	 * getResourceAsStream return null, the read throws, and null is returned.
	 */
	public byte[] loadResource (String filename) {
		byte[] data = null;
		try{
			InputStream input = getClass().getResourceAsStream(filename);
			ByteArrayOutputStream output = new ByteArrayOutputStream();
		
			for(int b = input.read(); b >= 0; b = input.read()) {
				output.write(b);
			}
			data = output.toByteArray();
		} catch(Exception ex) { }
		return data;
	}
	private static final void initSounds() {
		// effects array
		effects_data[0] = new byte [] { 2, 74, 58, 64, 4, 0, -19, 24, 110, -117, 37, 66, 112, 81, -72, 44, -76, 20, 98, 5, -96, -78, 112, 55, 4, 27, -126, -55, -64, -60, 16, 110, 11, 39, 2, 80, 65, -72, 44, -100, 12, 80, -67, 10, -48, -107, 8, -63, 70, 96, 98, 5, -96, 98, 6, -32, -126, -112, 89, 40, 40, -108, 22, 74, 4, -96, -94, -48, 51, 5, -110, -94, -119, 81, 100, 96, 74, 10, 55, 5, -106, -126, -117, 65, 100, -32, 110, 8, 55, 5, 22, -126, -52, 65, 38, -32, -94, -48, 89, 56, 40, -36, 9, 65, 102, 40, 94, -123, 104, 74, -124, 104, 66, -119, 55, 66, 20, 81, 42, 16, -95, 42, 16, -95, 106, 16, -94, -56, -63, 6, 96, -93, 48, 73, -104, 40, -52, 18, 106, 10, 53, 4, -102, -126, -115, 64, 0 };
		effects_data[1] = new byte [] { 2, 74, 58, 64, 4, 0, -67, 28, 73, -120, 56, -125, 40, 47, 2, -80, 36, -61, -116, 73, 38, 32, -29, 18, 74, 5, 96, 94, 4, 32, -94, 76, 50, -62, -84, 65, 120, 25, -126, 73, 49, 7, 16, 101, 5, -32, 86, 4, -104, 66, 10, 41, 2, -16, 47, 3, 48, 47, 2, -112, 41, 2, -16, 47, 2, -84, 42, -62, -84, 37, 4, -100, -126, 14, 32, -54, 11, -64, -84, 9, 48, -29, 18, 73, -120, 56, -60, -110, -127, 88, 23, -127, 8, 40, -109, 12, -80, -84, 10, -64, -69, 18, 73, -120, 56, -125, 40, 47, 2, -80, 36, -62, 16, 81, 72, 23, -127, 120, 25, -127, 120, 20, -127, 72, 23, -127, 120, 21, 97, 86, 21, 96, 0 };
		
		for (int i=0;i<2;i++) {
			effects[i]=new Sound(effects_data[i],Sound.FORMAT_TONE);
		}
	}
	
	/////////////////////////////////////////////////
	
	// -1 stops the current track, values above 1 play a track, any other value plays an effect
	public static final void playSound(byte s) {	
		
		// Codes 2 to 4 map to tracks 0 to 2, and 0 and 1 are effects.
		if(s==-1) stopTrack();
		else if (s>1) playTrack(s);
		else playEffect(s);
	}
	
	
	public static final void playEffect(byte s) {
		
		if(SaveData.soundOn) {
			try { 
				
				if(effectFlags[s] || effects[s].getState()!=Sound.SOUND_PLAYING) {
					// Reloads the tone data, then plays it once.
					effects[s].init(effects_data[s], Sound.FORMAT_TONE);
					effects[s].play(1);
				}						
			}	catch (Exception e){}
		}
	}
	
	public static final void playTrack(byte n) {
		
		// Track codes start at 2, so for example 3 becomes index 1, aro.wav.
		n-=2;
		if (effectFlags[n]|| (tracks[currentTrack].getState()!=Sound.SOUND_PLAYING)) {
			
			if (SaveData.soundOn) {
				// Stopping every track first means only one plays at a time.
				for (int i=0;i<3;i++) {
					if (tracks[i]!=null) tracks[i].stop(); // stop every track
				}
				if(tracks[n]!=null) tracks[n].play(1); // play the requested track
				// Updated only when sound is on, so stopTrack targets the last track actually
				// started.
				currentTrack=n;
			} 
		}
	}
	
	public static final void stopTrack() {

			// Stops the track recorded by the last playTrack, which is track 0 at first.
			tracks[currentTrack].stop();
	}
}
