import java.applet.Applet;
import java.awt.Button;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Event;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;

public class tbg4 extends Applet
{ // start of class tbg4
 int j,n,k,slLen=6,selectedSlider;
 double sum;
 int[] xaxes=new int[4],yaxes=new int[4],
	slPos=new int[4],tickY=new int[21],
	slTop=new int[4],slBot=new int[4],slLeft=new int[4];
 double[] fourier=new double[201],coeff=new double[4];
 double[][] terms=new double[4][201]; 
 double[] fixedPlot=new double[201];
 int GraphHeight,TotalHeight;
 Image offImage;
 Dimension offDimension;
 Dimension d;
 Graphics f;
 int top=25,left=25,difference;
 Button resetButton=new Button("Reset");

	// sets up the fixed plot, grid and slider positions
 public void init()
 {
  resetButton.setFont(new Font("Helvetica",Font.PLAIN,10));
  add(resetButton);

  // Applet parameter h sets the total height; a missing or non-numeric value makes parseInt throw.
  // The graph uses all but 40 px, and the rest holds the P(x) line.
  TotalHeight=Integer.parseInt(getParameter("h"));
  GraphHeight=TotalHeight-40;

  // calculate the coordinates
  for (j=0;j<=200;j++) // construct the plot
  {
   // x runs from -4pi to 4pi in steps of pi/25: j=0 gives -4pi, j=100 gives 0, j=200 gives 4pi.
   double d=-4*Math.PI+j*Math.PI/25;
		fixedPlot[j]=2.4*Math.cos(d)+1.30*Math.sin(d)+-0.5*Math.cos(2*d)+1.45*Math.sin(2*d);
  }

  // 21 tick rows split the graph into 20 units from value 10 down to -10. tickY[10] is the t-axis.
  for (j=0;j<=20;j++) tickY[j]=(int) Math.floor(j*GraphHeight/20.0)+top;

  // top and bottom of sliders
  for (j=0;j<=1;j++)
  {
   slTop[j]=top; slBot[j]=top+120;
  }
  for (j=2;j<=3;j++)
  {
   slTop[j]=top+155; slBot[j]=top+265;
  } // final for j
  // top left of sliders
  for (j=0;j<=1;j++)
  {
   // Sliders 0 and 1 sit at left+465 and left+500.
   slLeft[j]=430+left+35*(j+1);
  }
  for (j=2;j<=3;j++)
  {
   // Sliders 2 and 3 reuse the same two columns in the lower group.
   slLeft[j]=430+left+35*(j-1);
  } // final for j
 
// coordinates of plot endpoints
  xaxes[0]=200+left;      yaxes[0]=tickY[0];
  xaxes[1]=200+left;      yaxes[1]=tickY[20];
  xaxes[2]=left;  yaxes[2]=tickY[10];
  xaxes[3]=400+left;      yaxes[3]=tickY[10];

 for (j=0;j<=3;j++) coeff[j]=0;
 // 60 is the middle of the 0..120 path, which maps to a coefficient of 0.
 for (j=0;j<=3;j++) slPos[j]=60; // so the sliders are centered
 for (j=0;j<=200;j++) fourier[j]=0; // all coefficients are zero
 } // final init

 public boolean mouseDown(Event event,int x,int y)
 {
  // A press that hits no handle leaves -1, so mouseDrag changes nothing.
  selectedSlider=-1; // -1 no slider was selected
  for (j=0;j<=3;j++)
   if (y>=slPos[j]+slTop[j] && y<=slPos[j]+slLen+slTop[j] &&
    x>=slLeft[j] && x<=slLeft[j]+10)
   {
    selectedSlider=j; // a slider was selected
    // Keeps the grab offset inside the handle, so the handle does not jump to put its top under
    // the cursor.
    difference=y-slPos[j]-slTop[j]; // where in slider is cursor
   }
  return true;
 } // final mouseDown

 public boolean mouseDrag(Event event,int x,int y)
 {

  for (j=0;j<=3;j++)
  {
   if (selectedSlider==j)
   {
    // Outside the path plus a 5 px margin the position is kept, but the terms are still recomputed
    // from it.
    if ((y>=slTop[j]-5) && (y<=slBot[j]+slLen+5))
    { // y inside the slider path
     slPos[j]=y-slTop[j]-difference; // overwritten if slider is out of top
     if (slPos[j]<0) slPos[j]=0; // off top of slider path
     if (slPos[j]>120) slPos[j]=120; // off bottom of slider path
    }

    // Calculate contribution from each slider coefficient.
    // Here we multiply each slider coefficient by a factor.
    // The factor will normalize the contribution.
    // Functions can be more complicated if desired.
    coeff[j]=(60-slPos[j])/20.0; // 20 a number just small enough to see plot

    // The line above maps slPos 0..120 to coeff 3..-3, matching the slider labels; slPos 30 gives
    // 1.5. Sliders 0 and 1 weight cos(x) and cos(2x), sliders 2 and 3 weight sin(x) and sin(2x).
    if (j<=1)
    {
     for (k=0;k<=200;k++) // calculate terms
     {
      double d=-4*Math.PI+k*Math.PI/25;
      terms[j][k]=coeff[j]*Math.cos((j+1)*d);
     } // final k
    }
    else
    {
     for (k=0;k<=200;k++) // calculate terms
     {
      double d=-4*Math.PI+k*Math.PI/25;
      terms[j][k]=coeff[j]*Math.sin((j-1)*d);
     }
    } // final else

    // construct sum of terms
    for (n=0;n<=200;n++)
    {
    // Rebuilt from all four term rows, so sliders not being dragged keep their earlier
    // contribution.
    fourier[n]=0;
    for (k=0;k<=3;k++)
     fourier[n]=fourier[n]+terms[k][n];
    } // final for n
   } // final if
  } // final j

  repaint();
  return true;
 } // final mouseDrag

 public boolean mouseUp(Event event,int x,int y)
 {
  repaint();
  return true;
 } // final mouseUp

 public boolean action(Event event,Object arg)
 {
  if (event.target==resetButton)
  {
   for (j=0;j<=3;j++)
   {
    coeff[j]=0.0;
    slPos[j]=60;
   }
   for (j=0;j<=200;j++)
   {
    fourier[j]=0;
    // The terms are cleared too. Otherwise the next drag would sum in the old contributions of the
    // other sliders.
    for (k=0;k<=3;k++) terms[k][j]=0;
   }
   repaint();
   return true;
  }
return true;
 } // final action

 /**
  * Draws a small pi glyph about 6 px wide whose bottom rests on y.
  */
 public void drawPI(int x,int y,Graphics graphics)
 {
  graphics.drawLine(x,y-4,x+5,y-4);
  graphics.drawLine(x+2,y-3,x+2,y-1);
  graphics.drawLine(x+4,y-3,x+4,y);
  graphics.drawLine(x+1,y-1,x+1,y);
  graphics.drawLine(x+5,y-1,x+5,y);
 } // final drawPI

 public void paint(Graphics graphics)
 {
  d=size();
  resetButton.reshape(412+left,slTop[2]+25,40,25);
  update(graphics);
 }

 public void update(Graphics graphics)
 {
  int[] yPix=new int[201];

  if (f==null || d.width!=offDimension.width ||
   d.height!=offDimension.height)
  {
   offDimension=d;
   offImage=createImage(d.width,d.height);
   f=offImage.getGraphics();
  }
  // draw sliders, axes and axes text onto offscreen buffer
  setBackground(Color.gray);
  f.setColor(getBackground());
  f.fillRect(0,0,d.width,d.height);

  f.setColor(Color.black);
  f.fillRect(left,top,401,GraphHeight); // back of graph

  for (j=0;j<=3;j++)
  {
   f.setColor(Color.black);
   f.fillRect(slLeft[j]+4,slTop[j],3,(120+slLen)); // black surface on slider bar

   f.setColor(Color.white);
   f.drawLine(slLeft[j],slPos[j]+slTop[j],
    slLeft[j]+10,slPos[j]+slTop[j]); // slider: top
   f.drawLine(slLeft[j],slPos[j]+slTop[j],
    slLeft[j],slPos[j]+slTop[j]+slLen); // slider: left
   f.setColor(Color.black);
   f.drawLine(slLeft[j]+10,slTop[j]+slPos[j],
    slLeft[j]+10,slTop[j]+slPos[j]+slLen); // slider: right
   f.drawLine(slLeft[j],slTop[j]+slPos[j]+slLen,
    slLeft[j]+10,slTop[j]+slPos[j]+slLen); // slider: bottom
   f.setColor(Color.darkGray);
   f.drawLine(slLeft[j]+9,slTop[j]+slPos[j]+1,
    slLeft[j]+9,slTop[j]+slPos[j]+slLen-1); // slider: right shadow
   f.drawLine(slLeft[j]+1,slTop[j]+slPos[j]+slLen-1,
    slLeft[j]+9,slTop[j]+slPos[j]+slLen-1); // slider: bottom shadow
   f.setColor(getBackground());
   for (n=1;n<=(slLen-2);n++)
    f.drawLine(slLeft[j]+1,slTop[j]+slPos[j]+n,
     slLeft[j]+8,slTop[j]+slPos[j]+n); // slider
  }

  f.setColor(Color.white);
  f.drawLine(xaxes[0],yaxes[0],xaxes[1],yaxes[1]); // y-axis
  f.drawLine(xaxes[2],yaxes[2],xaxes[3],yaxes[3]); // t-axis

  // plot fixed sinusoids
  f.setColor(Color.white);
  // Value v maps to top+(10-v)*GraphHeight/20: 10 at top, 0 on tickY[10], -10 at the bottom. This
  // fixed curve is not clamped.
  for (j=0;j<=200;j++)
   yPix[j]=top-(int) Math.floor(((fixedPlot[j])-10)*GraphHeight/20);
  for (j=0;j<=199;j++)
  {
   // A 2 px step lets 201 samples span 400 px, filling the 401 px graph back.
   f.drawLine(2*j+left,yPix[j],2+2*j+left,yPix[j+1]);  // polynomials
   f.drawLine(2*j+left,yPix[j]+1,2+2*j+left,yPix[j+1]+1); // second pass one pixel lower thickens the line
  }

  // plot Fourier series
  f.setColor(Color.green);
  for (j=0;j<=200;j++)
  {
   yPix[j]=top-(int) Math.floor(((fourier[j])-10)*GraphHeight/20);
   // The series is clamped to the graph area, so large coefficients flatten at the edges.
   if (yPix[j]<=top) yPix[j]=top;
   if (yPix[j]>=top+GraphHeight) yPix[j]=top+GraphHeight;
  }
  for (j=0;j<=199;j++)
  {
   f.drawLine(2*j+left,yPix[j],2+2*j+left,yPix[j+1]); // series
   f.drawLine(2*j+left,yPix[j]+1,2+2*j+left,yPix[j+1]+1); // second pass one pixel lower thickens the line
  } // final for j
 
  // draw ticks - printed last to overwrite a drawn line if needed
  f.setColor(Color.black);
  // Drawn after the curves so points clamped to the top or bottom edge are painted over.
  f.drawLine(left,top,left+400,top); f.drawLine(left,top+1,left+400,top+1);
  f.drawLine(left,top+GraphHeight,left+400,top+GraphHeight); // black bottom
  f.drawLine(left,top+GraphHeight+1,left+400,top+GraphHeight+1); // black bottom

  f.setColor(Color.white);
  for (j=0;j<=1;j++)
  {
   f.setFont(new Font("Helvetica",Font.PLAIN,12));
   f.drawString("a",slLeft[j]+1,slTop[j]-5);
   f.setFont(new Font("Helvetica",Font.PLAIN,10));
   f.drawString("3",slLeft[j]+12,slTop[j]+12);
   f.drawString("0",slLeft[j]+12,slTop[j]+66);
   f.drawString("-3",slLeft[j]+12,slTop[j]+120+slLen);
  } // final for j

  for (j=2;j<=3;j++)
  {
   f.setFont(new Font("Helvetica",Font.PLAIN,12));
   f.drawString("b",slLeft[j]+1,slTop[j]-5);
   f.setFont(new Font("Helvetica",Font.PLAIN,10));
   f.drawString("3",slLeft[j]+12,slTop[j]+12);
   f.drawString("0",slLeft[j]+12,slTop[j]+66);
   f.drawString("-3",slLeft[j]+12,slTop[j]+120+slLen);
  } // final for j
 
  f.setFont(new Font("Helvetica",Font.PLAIN,10));
  for (j=0;j<=1;j++) f.drawString(Integer.toString(j+1),slLeft[j]+8,slTop[j]);
  for (j=2;j<=3;j++) f.drawString(Integer.toString(j-1),slLeft[j]+8,slTop[j]);

		// draw axes ticks
   f.setFont(new Font("Helvetica",Font.PLAIN,10));
   for (j=0;j<=19;j++) f.drawLine(left+197,tickY[j],left+203,tickY[j]);
   f.drawLine(left+197,tickY[20]+1,left+203,tickY[20]+1);

  // Labels every second tick: 10, 8, ..., -10.
  for (j=0;j<=10;j++) f.drawString(Integer.toString(10-2*j),205+left,5+tickY[2*j]);

  // Each 50 px is pi. These are -4pi..-2pi. Then -pi and pi are drawn by hand, 0 gets no label,
  // and 2pi..4pi follow.
  for (j=0;j<=2;j++) 
  {
   f.drawLine(left+50*j,tickY[10]-3,left+50*j,tickY[10]+3);
   f.drawString(Integer.toString(j-4),left+50*j-7,tickY[10]+14); drawPI(left+50*j+4,tickY[10]+14,f);
  } // final for j
		f.drawLine(left+150,tickY[10]-3,left+150,tickY[10]+3); drawPI(left+150,tickY[10]+14,f);
		f.drawString("-",left+150-3,tickY[10]+14);
		f.drawLine(left+250,tickY[10]-3,left+250,tickY[10]+3); drawPI(left+248,tickY[10]+14,f);
  for (j=6;j<=8;j++) 
  {
   f.drawLine(left+50*j,tickY[10]-3,left+50*j,tickY[10]+3);
   f.drawString(Integer.toString(j-4),left+50*j-4,tickY[10]+14); drawPI(left+50*j+4,tickY[10]+14,f);
  } // final for j

  // coefficient numbers
  f.setColor(Color.white);
  f.setFont(new Font("Helvetica",Font.PLAIN,12));
		f.drawString("P(x) = ",left+50,top+TotalHeight-20);
		f.drawString("cos(x) +",left+117,TotalHeight-20+top);
		f.drawString("sin(x) +",left+206,TotalHeight-20+top);
		f.drawString("cos(2x) +",left+292,TotalHeight-20+top);
		f.drawString("sin(2x)",left+381,TotalHeight-20+top);
  f.setColor(Color.green);
  // Display order follows the formula text: coeff[0] cos(x), coeff[2] sin(x), coeff[1] cos(2x),
  // coeff[3] sin(2x).
  f.drawString(Double.toString(coeff[0]),left+82,TotalHeight-20+top);
  f.drawString(Double.toString(coeff[2]),left+171,TotalHeight-20+top);
  f.drawString(Double.toString(coeff[1]),left+257,TotalHeight-20+top);
  f.drawString(Double.toString(coeff[3]),left+346,TotalHeight-20+top);

  f.setColor(Color.white);
  f.drawLine(xaxes[0],yaxes[0],xaxes[0],yaxes[0]+5); // hash mark: y-zero
  f.drawLine(left+200,tickY[20]+1,left+200,tickY[20]-4); // hash mark: t-zero
		 
  graphics.drawImage(offImage,0,0,this); // copy offscreen buffer to screen
 } // final update
} // end of class tbg4
