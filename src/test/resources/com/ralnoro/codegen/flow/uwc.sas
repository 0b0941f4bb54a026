/* read from a file of this machine */
data work.fromfile;
   x = 1;
run;
