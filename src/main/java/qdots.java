/*
 * A touch-driven paint program for a phone. A start screen with an on-screen keyboard sets the
 * canvas size and file name; an editor then paints into the off-screen image obr, which can be
 * panned, zoomed and exported as a 24-bit BMP. The pointer callbacks do all the work:
 * pointerPressed records the touch, pointerDragged turns movement into a pan delta, and
 * pointerReleased picks an action by screen region. Drawing happens in the handlers, which call
 * kresliMenu with code 9 for canvas and toolbar, 0 for the palette strip, 8 for the zoom preview
 * and 90 for the colour swatch.
 */
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

import mjs.processing.mobile.mfiles.MFiles;

import processing.core.PFont;
import processing.core.PImage;
import processing.core.PMIDlet;
import processing.image2.PImage2;
import processing.phone.Phone;

public class qdots extends PMIDlet{
	String nazov= "QDots Alpha", alphastr, namestr;
	/**
	 * sirka and vyska are the canvas size in pixels. oldpX and oldpY are the canvas offset on
	 * screen, and posunX and posunY are the last drag delta. zoom is the cell size in pixelart
	 * mode and elipsa the brush diameter. koniec counts exit taps, nameint is the y of the
	 * highlighted size row, and oldsec is the second captured when the splash starts.
	 */
	int nameint, elipsa, oldX, oldY, oldpX, oldpY, posunX, posunY, farba, chosenFarba, r, g, b,
	rr, gg, bb, undo, bgfill, zoom, pXX, pYY, premFarba, farbaX, farbaY, koniec, sirka, vyska,
	klaves_pocet, aktualnaFarba, alphaint, oldsec;
	boolean menu1, menu2, menu3, undore, export, savemenu, alphabl, posun, pixelart,
	zaciatok, pressed, strokeZap, cucaj, help, usecka, vylej, qstroke, working, menu3ft;
	/**
	 * Both keyboard layouts fill 50 entries, five rows of ten, so the last slot stays empty.
	 */
	Klaves k[]=new Klaves[51];
	PImage2 obr, img, obre, bg, obrr[]=new PImage2[7];
	/**
	 * Indexes 0 and 1 hold the line start, and 2 and 3 hold the line end. Index 4 is the stage: 0
	 * makes uloz draw the line, 1 and 2 show crosses, and 3 means idle.
	 */
	int usecka_body[]= new int[5];
	PImage obraz, keyboard, bar;
	/**
	 * Only indexes 1 to 12 are filled by kresliMenu(0), one per 20 px cell of the palette strip.
	 */
	int farby[]=new int[14];
	Phone p;
	PFont ffont;
	public void setup(){
		// These defaults match the "Double size 480×400" option, with its highlight bar at y 105.
		sirka=480; vyska=400; nameint=105; pixelart=false;
		keyboard=loadImage("keys.png");
		bar=loadImage("bar.png");
		// Builds the lowercase key table with its first row at y 230, just below the keyboard
		// image drawn at y 220.
		spravKlavesy(true,230);
		p=new Phone(this);
		p.fullscreen();
		bg=new PImage2(loadImage("qwera.png"));
			zaciatok=true;
		ffont=loadFont("tahoma.mvlw");
		textFont(ffont);
		alphastr="50%"; alphaint=textWidth(alphastr);
		elipsa=10; zoom=10; koniec=1; undo=-1; bgfill=0;
		namestr=""; menu1=false; menu2=false; menu3=false;
		undore=false; export=false; savemenu=true; alphabl=false;
		pressed=false; strokeZap=true; cucaj=false; help=false;
		usecka=false; vylej=false; qstroke=false;
		usecka_body[4]=3; farba=2; chosenFarba=color(50,255,50);
		// The splash timer compares later readings of second() against this value.
		oldsec=second();
		aktualnaFarba=color(0);
	}
	public void draw(){
		if(zaciatok){
			background(0xFFFFFFFF);
			background(bg);
			// The splash ends once second() is more than three away from oldsec; for example,
			// oldsec 10 ends it at second 14. pointerReleased sets oldsec to 99, which always
			// passes, so a tap skips the splash on the next frame.
			if(oldsec>(second()+3) || oldsec<(second()-3)){
				zaciatok=false;
				// bg now holds the logo that saveMenu draws at the top of the start screen.
				bg=new PImage2(loadImage("qdots.png"));
				saveMenu();
			}
		}
		else{
			if(working){
				textFont(ffont);noStroke();fill(255);
				rect(((width-textWidth("Working..."))/2)-10,135,
					textWidth("Working...")+20,20);
				text("Working...",((width-textWidth("Working..."))/2),150);
			}
		}
	}
	public void pointerReleased(){
		// Sets oldsec to 99, which makes the splash test in draw pass at once.
		oldsec=99;
		// Clears the drag delta so the next kresliMenu(9) does not pan again.
		posunX=0; posunY=0;
		// posun stays true only if no drag happened since the press, so releasing after a pan does
		// nothing else. While help or export is set, the release falls to the final else, which
		// closes help and redraws.
		if(posun && !help && !export){
			if(savemenu==true){
				if(pointerY>220 && pointerY<360){
					int i=10;
					// The row number times 10 gives the first key of the row; for example,
					// pointerY 275 gives row 2, keys 20 to 29. Setting i to 0 after a hit drops
					// the bound below j and ends the loop.
					for(int j=(((pointerY-210)/30)*10);
						j<(i+(((pointerY-210)/30)*10));j++){
						if(pointerX>k[j].pozX && pointerX< (k[j].pozX +24 )
						&& pointerY>k[j].pozY-15 && pointerY<k[j].pozY+15){
							if(k[j].znak=='<' && !namestr.equals("")){
								namestr=namestr.substring(0,namestr.length()-1);
							}
							else{
								// '^' switches case. k[0] being 'q' means the lowercase layout is
								// active.
								if(k[j].znak=='^'){
									if(k[0].znak=='q'){spravKlavesy(false,230);}
									else{spravKlavesy(true,230);}
								}
								else if(k[j].znak!='<'){
									namestr=namestr+str(k[j].znak);
								}
							}
							saveMenu(); i=0;
						}
					}
				}
				else{
					if(pointerY>190 && pointerY<205){
						if(pointerX>80 && pointerX<140){
							if(!namestr.equals("")){
								// The canvas is created only when a name exists. zmenRozmery
								// allocates it and leaves the start screen.
								zmenRozmery(sirka,vyska);
								bg=new PImage2(loadImage("bg.png"));
							}
						}
					}
					else{
						// The three size rows, between y 85 and 145, each set the canvas size and
						// the y of the highlight bar, then repaint the menu.
						if(pointerX>0 && pointerX<240){
							if(pointerY>85 && pointerY<105){
								vyska=400; sirka=240; nameint=85;
								saveMenu();
							}
							else{
								if(pointerY>105 && pointerY<125){
									vyska=400; sirka=480; nameint=105;
									saveMenu();
								}
								else{
									if(pointerY>125 && pointerY<145){
										vyska=480; sirka=640; nameint=125;
										saveMenu();
									}
								}
							}
						}
					}
				}
			}
			else if(menu1){
				if((pointerY<300 && pointerY>120) &&
				(pointerX>120 && pointerX<240)){
					// The slider value comes from the distance to x 170. The brush is twice that
					// distance, so pointerX 200 gives elipsa 60. Zoom is 2 plus the distance
					// divided by 5, so pointerX 200 gives 8.
					if((pointerX>125 && pointerX<215) && (pointerY<135 && pointerY>125)){
						if(pixelart){
							if(pointerX>170){zoom=2+((pointerX-170)/5);}
							else{zoom=2+((170-pointerX)/5);}
						}
						else{
							if(pointerX>170){
								elipsa=(pointerX-170)*2;
							}
							else{
								elipsa=(170-pointerX)*2;
							}
						}
						kresliMenu(1);
					}
					else if((pointerY < 175 && pointerY >155)){
						if(pointerX>125 && pointerX<145){
							farba=0; chosenFarba=color(123,123,123);
							kresliMenu(0);
						}
						else if(pointerX>150 && pointerX<170){
							farba=2; chosenFarba=color(0,255,0);
							kresliMenu(0);
						}
						else if(pointerX>175 && pointerX<195){
							farba=3;
							kresliMenu(0);
						}
						else if(pointerX>200 && pointerX<220){
							farba=1; chosenFarba=color(123,0,0);
							kresliMenu(0);
						}
					}
					else if((pointerY < 200 && pointerY >180)){
						if(pointerX>125 && pointerX<145){
							farba=12;
							kresliMenu(0);
						}
						else  if(pointerX>150 && pointerX<170){
							farba=23;
							kresliMenu(0);
						}
						else  if(pointerX>175 && pointerX<195){
							farba=13;
							kresliMenu(0);
						}
						else  if(pointerX>200 && pointerX<220){
							farba=120;
							kresliMenu(0);
						}
					}
				}
				else{
					// A tap outside the panel closes it and redraws. If the tap is also on the
					// palette strip, it picks that colour as well.
					menu1=!menu1;
					kresliMenu(9);
					kresliMenu(0);
					if(pixelart) kresliMenu(8);
					if(pointerY<20){
						citajPaletu(pointerX);
						kresliMenu(90);
					}
				}
			}
			else{
				int menuY=358;
				if(pointerY<20){
					citajPaletu(pointerX);
					kresliMenu(90);
				}
				else if((pointerY<220 && pointerY>150) && (pointerX>220)){
					menu1=!menu1;
					if(menu1==true){
						kresliMenu(1);
					}
				}
				else if(pointerX>7 && pointerX<25 && pointerY>menuY){
					// Toolbar buttons sit below y 358, about 23 px apart. Each tool button clears
					// the other tool flags, and each button repaints so its highlight updates.
					vylej=false;
					usecka=false; cucaj=false;
					qstroke=false;
					kresliMenu(9);
					kresliMenu(0);
					if(pixelart) kresliMenu(8);
				}
				else if(pointerX>30 && pointerX<48 && pointerY>menuY){
					cucaj=false; vylej=false; usecka=false;qstroke=true;
					kresliMenu(9);
					kresliMenu(0);
					if(pixelart) kresliMenu(8);
				}
				else if(pointerX>53 && pointerX<72 && pointerY>menuY){
					usecka=false;cucaj=false;
					qstroke=false;vylej=true;
					kresliMenu(9);
					kresliMenu(0);
					if(pixelart) kresliMenu(8);
				}
				else if(pointerX>76 && pointerX<95 && pointerY>menuY){
					cucaj=false;
					alphabl=!alphabl;
					kresliMenu(9);
					kresliMenu(0);
					if(pixelart) kresliMenu(8);
				}
				else if(pointerX>99 && pointerX<117 && pointerY>menuY){
					vylej=false;
					usecka=false; qstroke=false;
					cucaj=true;
					kresliMenu(9);
					kresliMenu(0);
					if(pixelart) kresliMenu(8);
				}
				else if(pointerX>122 && pointerX<140 && pointerY>menuY){
					// Leaving zoom mode resets the pan offset to the top-left corner.
					pixelart=!pixelart;
					if(!pixelart){
						oldpX=0; oldpY=0;
					}
					kresliMenu(9);
					kresliMenu(0);
					if(pixelart) kresliMenu(8);
				}
				else if(pointerX>145 && pointerX<163 && pointerY>menuY){
					strokeZap=!strokeZap;
					kresliMenu(9);
					kresliMenu(0);
					if(pixelart) kresliMenu(8);
				}
				else if(pointerX>168 && pointerX<186 && pointerY>menuY){
					vypisHelp();
				}
				else if(pointerX>191 && pointerX<209 && pointerY>menuY){
					// Setting export makes kresliMenu(9) draw the export button in red while the
					// file is encoded and written under the card path, using namestr as the file
					// name.
					background(255);textFont(ffont);
					text("Exporting...",((width-textWidth("Exporting..."))/2),150);
					export=true;
					kresliMenu(9);
					kresliMenu(0);
					if(pixelart) kresliMenu(8);
					MFiles.saveBytes("file:///Card/Others/"+namestr+".bmp",
						encodeBMP(obr.pixels,sirka,vyska));
					export=false;
					kresliMenu(9);
					kresliMenu(0);
					if(pixelart) kresliMenu(8);
				}
				else if(pointerX>214 && pointerX<232 && pointerY>menuY){
					// Exiting takes two taps in a row. koniec starts at 1, the first tap makes it
					// 2, and a release on the canvas or on no button resets it to 1.
					if(koniec>1){exit();}
					else{koniec++;}
				}
				else if((pointerY>20 && pointerY<menuY)){
					// Screen points map to image points by subtracting the offset and, in zoom
					// mode, dividing by zoom. For example, pointerX 100 with oldpX -40 and zoom 4
					// gives image x 35.
					if(usecka){
						if(usecka_body[4]==1){
							if(pixelart){
								usecka_body[0]=(pointerX-oldpX)/zoom;
								usecka_body[1]=(pointerY-oldpY)/zoom;
							}else{
							usecka_body[0]=pointerX-oldpX;
							usecka_body[1]=pointerY-oldpY;
							}
						}
						else if(usecka_body[4]==2){
							if(pixelart){
							usecka_body[2]=(pointerX-oldpX)/zoom;
							usecka_body[3]=(pointerY-oldpY)/zoom;
							}else{
							usecka_body[2]=pointerX-oldpX; usecka_body[3]=pointerY-oldpY;}
						}
						kresliMenu(9);
						kresliMenu(0);
						if(pixelart) kresliMenu(8);
					}
					else if(vylej){
						// The colour under the tap is replaced in the whole image, not only in the
						// connected region. vyplnCele then clears vylej, so the tool reverts after
						// one use.
						int od=0;
						if(pixelart){ od=obr.get((pointerX-oldpX)/zoom,(pointerY-oldpY)/zoom);}
						else{od=obr.get((pointerX-oldpX),(pointerY-oldpY));}
						vyplnCele(aktualnaFarba,od,false);
					}
					else if(cucaj){
						if(pixelart){
							aktualnaFarba=obr.get((pointerX-oldpX)/zoom,(pointerY-oldpY)/zoom);
						}
						else{
							aktualnaFarba=obr.get(pointerX-oldpX, pointerY-oldpY);
						}
						chosenFarba=aktualnaFarba;
						kresliMenu(0);
						kresliMenu(90);
					}
					else if(qstroke){
						// The start point was stored in pointerPressed. Stage 0 makes uloz draw
						// the line from start to end; uloz then sets the stage back to 3.
						if(pixelart){
							usecka_body[2]=(pointerX-oldpX)/zoom;
							usecka_body[3]=(pointerY-oldpY)/zoom;
							}else{
							usecka_body[2]=pointerX-oldpX; usecka_body[3]=pointerY-oldpY;}
						usecka_body[4]=0;
						uloz(pointerX,pointerY);
						kresliMenu(9);
						kresliMenu(0);
						if(pixelart) kresliMenu(8);
					}
					else {
						uloz(pointerX,pointerY);
					}
					koniec=1;
				}
				else{koniec=1;}
			}
		}
		else{help=false;kresliMenu(9);kresliMenu(0);if(pixelart) kresliMenu(8);}
		pressed=false;
	}
	public void pointerPressed(){
		pressed=true;
		// posun=true marks that no drag has happened since this press.
		oldX=pointerX; oldY=pointerY; posun=true;
		if(savemenu && pointerY>220){
			int i=10;
			for(int j=(((pointerY-220)/30)*10);
				j<(i+(((pointerY-220)/30)*10)) && j<klaves_pocet;j++){
				if(pointerX>k[j].pozX && pointerX< (k[j].pozX + 24)
					&& pointerY>k[j].pozY-15 && pointerY<k[j].pozY+15){
					// Paints an orange block behind the touched key, then redraws the keyboard
					// image over it.
					noStroke();fill(0xFFFF7700);rect(k[j].pozX-3, k[j].pozY-12,24,30);
					image(keyboard,0,220);i=0;
				}
			}
		}
		else if(qstroke){
			if(pixelart){ 
				usecka_body[0]=(pointerX-oldpX)/zoom;
				usecka_body[1]=(pointerY-oldpY)/zoom;
			}
			else{
				usecka_body[0]=(pointerX-oldpX);
				usecka_body[1]=(pointerY-oldpY);
			}
		}
	}
	public void pointerDragged(){
		if(!help && !savemenu && !export){
			// With the stroke tool, dragging does not pan the canvas.
			if(!qstroke){
				pressed=false;
				if(oldX<pointerX){ posunX=(pointerX-oldX); }
				else{ posunX=(-1*(oldX-pointerX)); }
				if(oldY<pointerY){ posunY=(pointerY-oldY); }
				else{ posunY=(-1*(oldY-pointerY)); }
				// posun=false tells kresliMenu(9) to add this delta to the canvas offset.
				oldX=pointerX; oldY=pointerY; posun=false;
				kresliMenu(9);
				kresliMenu(0);
				if(pixelart) kresliMenu(8);
			}
		}
	}
	public void uloz(int pXX, int pYY){
		// Splits the current colour into channels for the 50% blend, where each channel becomes
		// (old+new)/2; for example, old 200 and new 100 give 150.
		rr=(aktualnaFarba>>16) & 0xFF;
		gg=(aktualnaFarba>>8) & 0xFF;
		bb=aktualnaFarba & 0xFF;
		if(!pixelart){
			// a is the brush radius. In normal mode the brush is a filled disc of diameter elipsa.
			int a=elipsa/2;
			if(usecka_body[4]==0){
				working=true;
				int dx = usecka_body[2]-usecka_body[0],
				dy = usecka_body[3]-usecka_body[1],
				steps = dx, kroky;
				if ( steps < 0 ){ steps = ( -1 ) * steps; }
				kroky = dy;
				if ( kroky < 0 ){ kroky = -1 * kroky; }
				// steps is the larger of |dx| and |dy|, so each step moves at most one pixel on
				// either axis. When both are 0 the steps are NaN, but they are never used: the one
				// pass plots the start point.
				if(steps<kroky){ steps = kroky; }
				float xstep = (float)dx / steps, ystep = (float)dy / steps;
				float x=usecka_body[0], y=usecka_body[1];
				for( kroky = 0; kroky < steps+1; kroky++ ){
					// Each point is plotted, then the position advances, so the steps+1 points run
					// from the start point to the end point.
					// Each point is checked against both image bounds before indexing, because
					// obr.pixels is a flat array of sirka*vyska.
					if(((int)y>=0) && ((int)y<vyska)){
						if(((int)x>=0) && ((int)x<sirka)){
							if(alphabl){
								premFarba=obr.pixels[(((int)y)*sirka)+((int)x)];
								r=(premFarba>>16) & 0xFF;
								g=(premFarba>>8) & 0xFF;
								b=premFarba & 0xFF;
								premFarba=color((r+rr)/2,((g+gg)/2),((b+bb)/2));
							}
							else{premFarba=aktualnaFarba;}
							obr.pixels[(((int)y)*sirka)+((int)x)]=premFarba;
						}
					}
					x += xstep; y += ystep;
				}
				// Sets the stage back to idle, so later taps stamp the brush again.
				usecka_body[4]=3;
				working=false;
			}
			else{
			// For each row y in [-a,a), the half-width is sqrt(a²-y²), computed in fixed point
			// with itofp and fptoi. For example, a=5 and y=3 give half-width 4, so columns -4 to 3
			// are painted.
			for ( int y = -a; y < a; y++ ){
				int x = sqrt(itofp(a * a - y * y));
				for ( int i = -fptoi(x) ; i < fptoi(x); i++ ){
					// pXX and pYY are screen coordinates. Subtracting the offset gives the image
					// pixel, which is checked against both bounds.
					if(((pYY + y - oldpY)>=0) && (((pYY + y) - oldpY))<vyska){
						if(((pXX + i-oldpX)>=0) && ((pXX + i-oldpX))<sirka){
							premFarba=obr.pixels[((pYY + y - oldpY)*sirka)+((pXX + i-oldpX))];
							if(alphabl){
								r=(premFarba>>16) & 0xFF;
								g=(premFarba>>8) & 0xFF;
								b=premFarba & 0xFF;
							}
							// Pixels that already hold the current colour are skipped.
							if(premFarba!=aktualnaFarba){
								if(alphabl){
									obr.set((pXX + i-oldpX),(pYY + y - oldpY),
										color((r+rr)/2,((g+gg)/2),((b+bb)/2)));
								}
								else{
									obr.pixels[((pYY + y - oldpY)*sirka)+((pXX + i-oldpX))]=
									aktualnaFarba;
								}
							}
						}
					}
				}
			}
			}
		}else{
			// Same line drawing as above, but the endpoints are already in image pixels because
			// pointerPressed and pointerReleased divided them by zoom.
			if(usecka_body[4]==0){
				int dx = usecka_body[2]-usecka_body[0],
				dy = usecka_body[3]-usecka_body[1],
				steps = dx, kroky;
				if ( steps < 0 ){ steps = ( -1 ) * steps; }
				kroky = dy;
				if ( kroky < 0 ){ kroky = -1 * kroky; }
				if(steps<kroky){ steps = kroky; }
				float xstep = (float)dx / steps, ystep = (float)dy / steps;
				float x=usecka_body[0], y=usecka_body[1];
				for( kroky = 0; kroky < steps+1; kroky++ ){
					if(((int)y>=0) && ((int)y<vyska)){
						if(((int)x>=0) && ((int)x<sirka)){
							if(alphabl){
								premFarba=obr.pixels[(((int)y)*sirka)+((int)x)];
								r=(premFarba>>16) & 0xFF;
								g=(premFarba>>8) & 0xFF;
								b=premFarba & 0xFF;
								premFarba=color((r+rr)/2,((g+gg)/2),((b+bb)/2));
							}
							else{premFarba=aktualnaFarba;}
							obr.pixels[(((int)y)*sirka)+((int)x)]=premFarba;
						}
					}
					x += xstep; y += ystep;
				}
				usecka_body[4]=3;
			}
			else{
				// In zoom mode the brush is a single image pixel: the tap's offset position
				// divided by zoom.
				if(((pYY-oldpY)>=0) && ((pYY-oldpY)<vyska)){
					if(((pXX-oldpX)>=0) && ((pXX-oldpX))<sirka){
						if(alphabl){
							premFarba=obr.get((pXX-oldpX)/zoom,(pYY-oldpY)/zoom);
							r=(premFarba>>16) & 0xFF;
							g=(premFarba>>8) & 0xFF;
							b=premFarba & 0xFF;
							obr.set((pXX-oldpX)/zoom,(pYY-oldpY)/zoom,
								color((r+rr)/2,((g+gg)/2),((b+bb)/2)));
						}else{obr.set((pXX-oldpX)/zoom,(pYY-oldpY)/zoom,aktualnaFarba);}
					}
				}
			}
		}
		kresliMenu(9);
		kresliMenu(0);
		if(pixelart) kresliMenu(8);
	}
	/**
	 * Each code draws one part of the screen. Callers combine codes by calling 9, then 0, then 8
	 * when zoomed.
	 */
	public void kresliMenu(int q){
		if(q==8){
			rectMode(CORNER); noFill(); stroke(0);
			// Shows an 80×60 window of the image, placed from the pan offset, framed at (150,30)
			// as a preview.
			image(obr,-oldpX/zoom,-oldpY/zoom,80,60,150,30);
			rect(150,30,80,60);
		}
		if(q==1){
			// The panel's swatches sit where pointerReleased hit-tests them. The first swatch is
			// split black and white to stand for the grey family.
			stroke(0); fill(220); rectMode(CORNER); rect(120,120,121,100);fill(255);
			rectMode(CORNER); if(pixelart){rect(170,130,(zoom*9),10);
				textFont(loadFont("tahoma.mvlw",0xFFFF0000));
				text(str(zoom),(170-(textWidth(str(zoom))/2)),148);
			}
			else{rect(170,130,elipsa,10);
				textFont(loadFont("tahoma.mvlw",0xFFFF0000));
				text(str(elipsa),(170-(textWidth(str(elipsa))/2)),148);
			}rectMode(CORNER);fill(0xFF000000);rect(125,155,10,20);
			fill(0xFFFFFFFF);rect(135,155,10,20);noStroke();
			fill(0xFF00FF00);rect(150,155,20,20);
			fill(0xFF0000FF);rect(175,155,20,20);
			fill(0xFFFF0000);rect(200,155,20,20);
			fill(0xFFFFFF00);rect(125,180,20,20);
			fill(0xFF00FFFF);rect(150,180,20,20);
			fill(0xFFFF00FF);rect(175,180,20,20);
			fill(0xFFFF7700);rect(200,180,20,20);
		}
		if(q==0){rectMode(CORNER); noStroke();
			r=chosenFarba>>16 & 0xFF;
			g=chosenFarba>>8 & 0xFF; b=chosenFarba & 0xFF;
			if(r==0){r+=1;}
			if(g==0){g+=1;}
			if(b==0){b+=1;}
			// Cell i is drawn at x=(i-1)*20 with shade i*20, so cell 12 reaches 240. The grey
			// family ends instead at pure white 255.
			for(int i=1; i<13; i++){
				if(farba==1){ 
					farby[i]=color(i*20,0,0); //r,g,b
					fill(farby[i]);
				}
				else if(farba==2){ 
					farby[i]=color(0,i*20,0); //r,g,b
					fill(farby[i]);
				}
				else if(farba==3){ 
					farby[i]=color(0,0,i*20); //r,g,b
					fill(farby[i]);
				}
				else if(farba==0){
					if(i==1){ farby[i]=color(0,0,0);}
					else if(i>1 && i<12){farby[i]=color(i*20,i*20,i*20);}
					else if(i==12){farby[i]=color(255,255,255);}
					fill(farby[i]);
				}
				
				else if(farba==12){farby[i]=color(i*20,i*20,0); fill(farby[i]);}//yellow
				else if(farba==23){farby[i]=color(0,i*20,i*20); fill(farby[i]);}//cyan
				else if(farba==13){farby[i]=color(i*20,0,i*20); fill(farby[i]);}//magenta
				else if(farba==120){farby[i]=color(i*20,i*(20/2),0); fill(farby[i]);}//orange
				rect((i*20)-20,0,20,20);
			}
		}
		if(q==9){
			// A full redraw. The pending drag delta is applied only when posun is false, so the
			// canvas moves once per drag event.
			background(bg);
			if(!posun){ 
				oldpX+=posunX;
				oldpY+=posunY;
			}
			if(pixelart){rectMode(CORNER);
				if(strokeZap){stroke(0xFFAAAAAA);}
				else{noStroke();}
				// Zoom mode draws one zoom×zoom square per image pixel. A negative offset shifts
				// which image pixel starts the grid; a non-negative offset shifts where the
				// squares are drawn. The outline of each square forms the grid when strokeZap is
				// set.
				for(int l=0;l<width/zoom;l++){
					for(int p=0;p<height/zoom;p++){
						if(oldpX<0 && oldpY<0){
							fill(obr.get((l - (oldpX/zoom)),(p - (oldpY/zoom))));
							rect(l*zoom,p*zoom,zoom,zoom);
						}
						else if(oldpX<0 && oldpY>=0){
							fill(obr.get((l - (oldpX/zoom)),p));
							rect(l*zoom,oldpY+(p*zoom),zoom,zoom);
						}
						else if(oldpX>=0 && oldpY<0){
							fill(obr.get(l,(p - (oldpY/zoom))));
							rect(oldpX+(l*zoom),p*zoom,zoom,zoom);
						}
						else if(oldpX>=0 && oldpY>=0){
							fill(obr.get(l,p));
							rect(oldpX+(l*zoom),oldpY+(p*zoom),zoom,zoom);
						}
					}
				}
			}
			else{
					image(obr,oldpX,oldpY);
			}
			// Line points are stored relative to the image, so kresliCross adds the offset back
			// for display.
			if(usecka_body[4]==1){ kresliCross(0xFFFF0000,usecka_body[0],usecka_body[1]);}
			else if(usecka_body[4]==2){ 
				kresliCross(0xFFFF0000,usecka_body[0],usecka_body[1]);
				kresliCross(0xFFFF0000,usecka_body[2],usecka_body[3]);
			}
			// Draws the colour swatch and the toolbar. The yellow blocks under the bar image mark
			// active toggles and the current tool.
			stroke(0); rectMode(CORNER); fill(aktualnaFarba);
			rect(230,150,11,50); fill(255); rect(0,356,240,22);
			if(alphabl) {fill(0xFFFDD14D); rect(76,357,18,20);}
			if(pixelart) {fill(0xFFFDD14D); rect(122,357,18,20);} 
			if(strokeZap) {fill(0xFFFDD14D); rect(145,357,18,20);}
			if(export) {fill(0xFFFF0000); rect(191,357,18,20);}
			if(vylej){fill(0xFFFDD14D); rect(53,357,18,20);}
			else if(cucaj){fill(0xFFFDD14D); rect(99,357,18,20);}
			else if(qstroke){fill(0xFFFDD14D); rect(30,357,18,20);}
			else {fill(0xFFFDD14D); rect(7,357,18,20);}
			image(bar,0,356);
		}
		if(q==90){
			stroke(0); rectMode(CORNER); fill(aktualnaFarba);
			rect(230,150,11,50);
		}
	}
	/**
	 * Maps a tap x to one of twelve 20 px cells; for example, x 45 selects farby[3].
	 */
	public void citajPaletu(int xP){
		if(xP<20){aktualnaFarba=farby[1]; farbaX=10;}
		else if(xP<40){aktualnaFarba=farby[2]; farbaX=30;}
		else if(xP<60){aktualnaFarba=farby[3]; farbaX=50;}
		else if(xP<80){aktualnaFarba=farby[4]; farbaX=70;}
		else if(xP<100){aktualnaFarba=farby[5]; farbaX=90;}
		else if(xP<120){aktualnaFarba=farby[6]; farbaX=110;}
		else if(xP<140){aktualnaFarba=farby[7]; farbaX=130;}
		else if(xP<160){aktualnaFarba=farby[8]; farbaX=140;}
		else if(xP<180){aktualnaFarba=farby[9]; farbaX=140;}
		else if(xP<200){aktualnaFarba=farby[10]; farbaX=140;}
		else if(xP<220){aktualnaFarba=farby[11]; farbaX=140;}
		else if(xP<240){aktualnaFarba=farby[12]; farbaX=140;}
		farbaY=10;
	}
	public void zmenRozmery(int x, int y){
		// The size must be stored before vyplnCele, because that method loops over sirka and
		// vyska.
		sirka=x; vyska=y;
		obr=new PImage2(sirka, vyska);
		// With last=true every pixel is set to white, and prevf is not used.
		vyplnCele(0xFFFFFFFF, 255, true);
		savemenu=false;
		kresliMenu(9);
		kresliMenu(0);
	}
	/**
	 * With last=true, every pixel becomes farba. Otherwise, each pixel equal to prevf becomes
	 * farba, or in blend mode the average of that pixel and aktualnaFarba.
	 */
	public void vyplnCele(int farba, int prevf, boolean last){
		rr=(aktualnaFarba>>16) & 0xFF;
		gg=(aktualnaFarba>>8) & 0xFF;
		bb=aktualnaFarba & 0xFF;
		working=true;
		obre=new PImage2(sirka, vyska);
		obre=obr;
		for(int i=0; i<sirka; i++){
			for(int j=0; j<vyska; j++){
				if(last){obr.set(i,j,farba);}
				else{
					premFarba=obr.get(i,j);
					r=(premFarba>>16) & 0xFF;
					g=(premFarba>>8) & 0xFF; b=premFarba & 0xFF;
					if(premFarba==prevf){
						if(alphabl){ 
							obr.set(i,j,color((r+rr)/2,((g+gg)/2),((b+bb)/2)));
						}
						else{ obr.set(i,j,farba); }
					}
				}
			}
		}
		vylej=false; working=false;
		kresliMenu(9);
		kresliMenu(0);
		if(pixelart) kresliMenu(8);
	}
	/**
	 * This probes three diagonals from (x1,y1) until the colour differs from prevf. It then
	 * recolours the matching pixels inside the box bounded by those probes.
	 */
	public void vylejFarbu(int x1, int y1, int prevf){
		// Each probe reads a pixel before stepping, so it stops one step past the first pixel that
		// differs.
		int x=x1;int y=y1;int ll=0;
		do{ 
			ll=obr.get(x,y); x--; y--; 
		}
		while(ll==prevf);
		int x3=x, y3=y;
		x=x1; y=y1;
		do{ 
			ll=obr.get(x,y); x++; y++;
		}
		while(ll==prevf);
		x=x1; y=y1;
		do{ 
			ll=obr.get(x,y); x--; y++;
		}
		while(ll==prevf);int x4=x; int y4=y;
		for(int i=x3+1;i<x4;i++){
			for(int j=y3+1;j<y4;j++){
				if(obr.get(i,j)==prevf) obr.set(i,j,aktualnaFarba);
			}
		}
		kresliMenu(9);kresliMenu(0);if(pixelart) kresliMenu(8);
	}
	public void ulozImage(){
		println(length(obr.pixels));
		// Writes each pixel value as a text entry in pic.dat.
		MFiles.saveStrings("pic.dat",str(obr.pixels));
	}
	public void vypisHelp(){
		PImage vbar=loadImage("vbar.png");
		// Setting help blocks panning, and the next release closes this screen. The text rows line
		// up with the icons in vbar.png.
		help=true; background(0xFFFFFFFF);
		image(vbar,5,10);
		text("Dot/point tool",35,31); text("Stroke - press, drag and release",35,56);
		text("Color replacer - click on color to change",35,83);
		text("50% Alpha blend on/off",35,109);
		text("Color picker",35,135); 
		text("Zoom on/off - adjust it in right menu",35,161);
		text("Grid on/off",35,187); text("This help",35,212);
		text("Export the image into Card/Others",35,238); 
		text("Exit - press twice",35,265);
		image(loadImage("qdots.png"),(width-150)/2,290);
	}
	public void saveMenu(){
		savemenu=true;
		background(255);
		// Highlights the chosen size row at y nameint. The keyboard image at y 220 matches the key
		// positions built by spravKlavesy.
		image(bg,(width-150)/2,5); if(nameint!=0){stroke(0xFFE8AF02);fill(0xFFFDD14D);rect(10,nameint,220,20);}
		textFont(loadFont("tahoma.mvlw",0xFF0000FF));
		text("Paper's attributes",((width-textWidth("Paper's attributes"))/2),75);
		textFont(ffont);
		text("Screen size 240×400",((width-textWidth("Screen size 240×400"))/2),100);
		text("Double size 480×400",((width-textWidth("Double size 480×400"))/2),120);
		text("VGA size 640×480",((width-textWidth("VGA size 640×480"))/2),140);
		text("Name: "+namestr,((width- textWidth("Name: " + namestr) )/2),170);
		stroke(0); fill(0xFFFDD14D);
		rect(((width-(textWidth("Create")))/2)-10,190,textWidth("Create")+20,15);
		text("Create",((width-(textWidth("Create")))/2),203);
		image(keyboard,0,220);
	}
	
	public void destroy(){ //fce pri zatvarani mobilu
	}
	public void kresliCross(int cola, int kx, int ky){
		// v pixelart rezime su body v pixloch obrazka, prepocitaj na obrazovku
		if(pixelart){ kx*=zoom; ky*=zoom; }
		// Turns the point into a screen position by adding the pan offset.
		int x1=oldpX+kx, y1=oldpY+ky;
		print(x1+" "); println(y1);
		stroke(cola);
		line(x1-(5),y1,x1+(5),y1); //vodorovna line
		line(x1,y1-(5),x1,y1+(5)); // zvisla line
	}
	public void spravKlavesy(boolean lower, int r){
		// Keys are 24 px wide, ten to a row, with rows 30 px apart starting at y r. For example,
		// index 23 with r 230 lands at (72,290). The parameter r hides the field r.
		int rx=0;
		String a="qwertyuiopasdfghjkl/zxcvbnm,.-0123456789()+!\"|@^ <";
		keyboard=loadImage("keys.png");
		// The uppercase layout is loaded with its own keyboard image. Both strings are 50
		// characters long.
		if(!lower){a="QWERTYUIOPASDFGHJKL\\ZXCVBNM?:_0123456789[]=*'#~^ <";
		keyboard=loadImage("keysupp.png");}
		klaves_pocet=a.length();
		for(int i=0;i<klaves_pocet;i++){
			if(i%10==0) rx=0;
			k[i]=new Klaves((rx*24),(((i/10)*30) + r),a.charAt(i));
			rx++;
		}
	}
	public byte[] encodeBMP(int[] pix, int width, int height){
		// BMP rows are padded to a multiple of 4 bytes. At width 240 a row is 720 bytes with
		// padding 0, so a 240×400 image gives pixLen 288000 and total 288054.
		int padding = (4 - width % 4) % 4;
		int pixLen = (width * 3 + padding) * height;
		// The 54 bytes are the 14-byte file header plus the 40-byte info header.
		int total = pixLen + 54;
        
		ByteArrayOutputStream os = new ByteArrayOutputStream(total);
		DataOutputStream dos     = new DataOutputStream(os);
        
		// bmp signatura ("BM")
		try{
			dos.writeByte('B');
			dos.writeByte('M');
			// BMP fields are little-endian but DataOutputStream writes big-endian, so each value
			// is byte-swapped before writing.
			dos.writeInt(swapEndian(total));       // celkova velkost v bytoch
			dos.writeInt(0);              // rezervovane
			dos.writeInt(swapEndian(54));          // offset pixlov 54
			dos.writeInt(swapEndian(40));          // velkost info hlavicky
			dos.writeInt(swapEndian(width));       // sirka v px
			dos.writeInt(swapEndian(height));      // vyska v px
			dos.writeShort(swapEndian((short)1));  // 1 rovina
			dos.writeShort(swapEndian((short)24)); // 24 bpp
			dos.writeInt(0);                       // bez komprimacie a kolorovacej palety alebo odrazov
			dos.writeInt(0);
			dos.writeInt(0);
			dos.writeInt(0);
			dos.writeInt(0);
			dos.writeInt(0);
			// Rows are written from the bottom up, as BMP stores them, and each pixel is written
			// as blue, green, red.
			for(int i  = height-1; i >= 0; --i){
				for(int j = 0; j < width; ++j){
					int samp = pix[i * width + j];
					dos.writeByte(samp & 0xFF);
					dos.writeByte((samp >>> 8) & 0xFF);
					dos.writeByte((samp >>> 16) & 0xFF);
				}
				// This draws a progress bar that grows as i counts down toward row 0.
				fill(0xFF00AA00);stroke(0);rect(40,100,10,160-fptoi(round(itofp(i)/3)));
				for(int p = 0; p < padding; ++p){
					dos.writeByte(0);
				}
			}
		} catch(Exception e) {
		}
        
		// If a write throws, the catch ends the loop, and only the bytes written so far are
		// returned.
		byte[] data = os.toByteArray();
        
		// close the stuff
		try{ 
			os.close();
		} catch(Exception e){
		}
        
		return data;
	}
	/**
	 * Reverses the four bytes; for example, 54 (0x00000036) becomes 0x36000000, which writes as 36
	 * 00 00 00.
	 */
	public int swapEndian(int value){
		int b1=value&0xff, b2=value>>8&0xff,
		b3=value>>16&0xff, b4=value>>24&0xff;
		return b1<<24|b2<<16|b3<<8|b4<<0;
	}
	public short swapEndian(short value){
		// The masks remove sign extension, so 24 becomes 0x1800 and is written as 18 00.
		int b1=value&0xff, b2=value>>8&0xff;
		return (short)(b1<<8|b2);
	}
	public void resume(){
		// Restarts the draw loop when the app is resumed.
		loop();
	}
	/**
	 * One on-screen key: its character and top-left position. The hit test takes 24 px to the
	 * right of pozX and 15 px above and below pozY.
	 */
	class Klaves{
		char znak;
		int pozX, pozY;
		Klaves(int pX, int pY, char z){
			this.pozX=pX; this.pozY=pY; this.znak=z;
		}
		
	}
}
