/*
 * Animates the standing wave sin(2x)·cos(2t) from a table built in init. A button-started thread
 * steps through the 401 time columns, copying each into displayArray and redrawing through an
 * offscreen image that update rebuilds on resize. paint stores the size in d and positions the
 * button.
 */
import java.applet.Applet;
import java.awt.Button;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Event;
import java.awt.Graphics;
import java.awt.Image;

public class tbg2 extends Applet
{
 Button animate=new Button("Animate");

 double posx,timet;
 double[][] y=new double[201][401];
 double[] displayArray=new double[201];

 Graphics f;
 Image offI;
 Dimension d,offD;
 int left=25,top=25;


 public void init()
 {
  add(animate);
  // compute coordinates
  for (int x=0;x<=200;x++)
  {
   posx=x*Math.PI/200;
   for (int t=0;t<=400;t++)
   {
    timet=t*4*Math.PI/400;
    // Doubling both arguments puts a node at mid-span: at x=100, posx is π/2 and sin(π) is 0. The
    // 0 to 4π time range also covers four periods of cos(2t).
    y[x][t]=Math.sin(2*posx)*Math.cos(2*timet);
   }
  }

  for (int x=0;x<=200;x++) displayArray[x]=y[x][0];
 } // final init


 public synchronized void animation()
 {
  // The screen Graphics is fetched once for the whole run and disposed after the last frame.
  Graphics graphics; graphics=getGraphics();
  for (int t=0;t<=400;t++)
  {
   for (int x=0;x<=200;x++) {displayArray[x]=y[x][t];}
   update(graphics);
   // With 401 frames and at least 10 ms of sleep each, one animation lasts at least about four
   // seconds.
   try {Thread.sleep(10);} catch (InterruptedException e) {}
  }
  graphics.dispose();
 }

 public boolean action(Event event,Object arg)
 {
  if (event.target==animate)
  {
   new Thread() {public void run() {animation();}}.start();
  }
  return true;
 }

 public void paint(Graphics graphics)
 {
  d=size();
  animate.reshape(left+325,top,60,25);
  update(graphics);
 }

 public void update(Graphics graphics)
 {
  if (f==null || d.width!=offD.width || d.height!=offD.height)
  {
   offD=d;
   offI=createImage(d.width,d.height);
   f=offI.getGraphics();
  }

  setBackground(Color.gray);
  f.setColor(getBackground());
  f.fillRect(0,0,d.width,d.height);
  // draw the graph area and axis
  f.setColor(Color.black);
  f.fillRect(left,top,300,150);
  f.setColor(Color.white);
  f.drawLine(left+50,top+75,left+250,top+75); // t-axis
  // draw the signal
  f.setColor(Color.green);
  for (int x=0;x<=199;x++)
   f.drawLine(left+50+x,top+25+(int) Math.floor(50-50*displayArray[x]),
    left+50+x+1,top+25+(int) Math.floor(50-50*displayArray[x+1]));
  graphics.drawImage(offI,0,0,this);
 }
} // final tbg2
